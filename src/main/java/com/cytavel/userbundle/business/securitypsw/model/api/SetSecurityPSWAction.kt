package com.cytavel.userbundle.business.securitypsw.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Sets the security password: [password] encrypted with the key that [kToken] names. */
@ActionValue("user.account.setSecurityPassword")
class SetSecurityPSWAction(var password: String?) : BaseApiModel() {
    var kToken: String? = null
}

/** Changes the security password: both encrypted with the key that [kToken] names. */
@ActionValue("user.account.modifySecurityPassword")
class ModifySecurityPSWAction(var oldPassword: String?, var password: String?, var kToken: String?) : BaseApiModel()

/** Whether the account has a security password (data true/false). */
@ActionValue("user.account.securityPasswordStatus")
class SecurityPSWStatusAction : BaseApiModel()

/** An SMS code to [mobile] (the account's) for setting a forgotten security password anew. */
@ActionValue("user.account.securityPasswordCode")
class SecurityPSWCodeAction(var mobile: String?) : BaseApiModel()

/** Sets a forgotten security password anew with the SMS [code]: [password] encrypted with the key [kToken] names. */
@ActionValue("user.account.retrieveSecurityPassword")
class RetrieveSecurityPSWAction(var mobile: String?, var code: String?, var password: String?, var kToken: String?) : BaseApiModel()
