package com.cytavel.userbundle.account.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Real name and ID checked by the system; 2018 asks for face verification. */
@ActionValue("user.account.sysCheck")
class NewAutonymAction(var realName: String? = null, var cardNo: String? = null, var source: String? = null) : BaseApiModel()
