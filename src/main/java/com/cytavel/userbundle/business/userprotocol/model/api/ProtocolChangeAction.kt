package com.cytavel.userbundle.business.userprotocol.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The agreement that changed since the user last agreed, if any. */
@ActionValue("user.protocol.change")
class ProtocolChangeAction : BaseApiModel()
