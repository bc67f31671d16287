package com.cytavel.userbundle.business.setinfo.model.entity

/** User-module configuration values by key. */
class UserConfigsApolloModel {
    var configs: Map<String, Any?>? = null
}
