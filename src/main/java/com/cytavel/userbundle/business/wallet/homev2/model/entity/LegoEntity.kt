package com.cytavel.userbundle.business.wallet.homev2.model.entity

import java.io.Serializable

/** One module of the wallet page as the gateway sends it (turned into a lego ModuleEntity on load). */
data class LegoEntity(
    var key: String = "",
    var name: String? = null,
    var needCache: Boolean? = null,
    var moduleData: Any? = null,
    var trackParam: Any? = null,
    var dslUrl: String? = null
) : Serializable
