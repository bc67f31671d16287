package com.cytavel.userbundle.business.me.model.entity

import java.io.Serializable

/** A grid entry of the "me" page: its title, logo, corner badge and where it leads. */
data class GridInfo(
    var mainTitle: String? = null,
    var logoPath: String? = null,
    var scriptUrl: String? = null,
    var url: String? = null,
    var guid: String? = null
) : Serializable
