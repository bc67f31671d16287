package com.rentatix.sinan.nps.engine.network.req

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The NPS survey of an ad slot. */
@ActionValue(value = "user.compass.getNpsTemplate")
class NPSTemplateRequest(var adGuid: String) : BaseApiModel()
