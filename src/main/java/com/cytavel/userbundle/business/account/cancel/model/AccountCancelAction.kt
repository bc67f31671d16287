package com.cytavel.userbundle.business.account.cancel.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Ask to cancel (close) the account of [mobile], from the sign-in screen's problems list. */
@ActionValue("user.account.cancelApply")
class AccountCancelAction(var mobile: String? = null) : BaseApiModel()
