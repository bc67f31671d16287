package com.rentatix.sinan.nps.engine.network.req

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The user closed the NPS survey of an ad slot without answering. */
@ActionValue(value = "user.compass.cancelNps")
class NPSCancelRequest(var adGuid: String) : BaseApiModel()
