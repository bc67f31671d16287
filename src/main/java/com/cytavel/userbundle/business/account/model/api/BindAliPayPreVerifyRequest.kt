package com.cytavel.userbundle.business.account.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Check an Alipay account before binding it; answers the auth parameters. */
@ActionValue("user.account.aliPreVerify")
class BindAliPayPreVerifyRequest(var guid: String?, var account: String?, var name: String?) : BaseApiModel()
