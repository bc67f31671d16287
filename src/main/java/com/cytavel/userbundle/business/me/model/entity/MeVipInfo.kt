package com.cytavel.userbundle.business.me.model.entity

import java.io.Serializable

/**
 * The member reminder of the "me" page: frontFormatDesc holds "%s" slots filled in turn by
 * frontFormatArgs, each coloured by frontFormatColour; defaultDesc follows uncoloured.
 */
data class MeVipInfo(
    var showVip: Boolean = false,
    var openVip: Boolean = false,
    var jumpUrl: String? = null,
    var frontFormatDesc: String? = null,
    var frontFormatArgs: List<String?>? = null,
    var frontFormatColour: List<String?>? = null,
    var defaultDesc: String? = null
) : Serializable
