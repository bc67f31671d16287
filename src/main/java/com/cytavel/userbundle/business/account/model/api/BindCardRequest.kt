package com.cytavel.userbundle.business.account.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Bind a withdrawal account; Alipay sends its auth code and pre-verify id. */
@ActionValue("user.account.bindCard")
class BindCardRequest(var guid: String?, var account: String?, var bindingCardType: String?, var authCode: String?, var verifyId: String?, var withdrawType: String?) : BaseApiModel()
