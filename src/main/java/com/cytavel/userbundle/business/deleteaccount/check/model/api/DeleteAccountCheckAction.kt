package com.cytavel.userbundle.business.deleteaccount.check.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Checks the SMS code sent to the account's mobile before it is closed. */
@ActionValue("user.account.checkDeleteAccount")
class DeleteAccountCheckAction(var mobile: String?, var code: String?) : BaseApiModel()
