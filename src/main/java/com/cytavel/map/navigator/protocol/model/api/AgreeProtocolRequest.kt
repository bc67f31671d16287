package com.cytavel.map.navigator.protocol.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The user agrees to the disclaimer [protocolGuid]. */
@ActionValue("map.navigation.agreeProtocol")
class AgreeProtocolRequest : BaseApiModel() {
    var protocolGuid: String = ""
}

/** The disclaimer of [businessType] for [naviType], and whether it is agreed. */
@ActionValue("map.navigation.getProtocol")
class ProtocolQueryRequest : BaseApiModel() {
    var businessType: Int = -1
    var naviType: String = ""
}
