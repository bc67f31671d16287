package com.cytavel.userbundle.account.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Real name and ID checked by the old system. */
@ActionValue("user.account.oldSysCheck")
class AutonymAction(var realName: String? = null, var cardNo: String? = null, var source: String? = null, var old: Boolean = false) : BaseApiModel()
