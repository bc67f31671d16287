package com.cytavel.atlas.business.portal.model.entity

/** The experiment versions the driver home page is shown with. */
class DriverAbConfig {
    var versionArgs: Map<String, String>? = null
}
