package com.cytavel.userbundle.business.userprotocol.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The user agrees to agreement [guid] in force from [startTime]. */
@ActionValue("user.protocol.confirm")
class ProtocolConfirmAction(var guid: String? = null, var startTime: String? = null) : BaseApiModel()
