package com.cytavel.userbundle.business.me.model.entity

/** A tile of the me page's header row: [text], [iconUrl], where it leads ([url]), a red [dot], a [shimmerAnim]. */
class HeaderFunctionInfo(
    var text: String? = null, var iconUrl: String? = null, var url: String? = null,
    var dot: Boolean = false, var shimmerAnim: Boolean = false
)
