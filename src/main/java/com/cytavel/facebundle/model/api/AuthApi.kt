/*
 * Request bodies of the face-auth actions. Each class extends BaseApiModel and is marked with its
 * action name through @ActionValue; its fields are the request's own parameters.
 */
package com.cytavel.facebundle.model.api

import com.cytavel.facebundle.model.ResponseData
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("risk.face.authAgreement")
class AuthAgreementRequest : BaseApiModel() {
    var transactionId: String? = null
}

@ActionValue("risk.face.submitAgreement")
class SubmitAgreementRequest : BaseApiModel() {
    var transactionId: String? = null
    var ver: String? = null
}

@ActionValue("risk.face.authCallback")
class AuthCallbackRequest : BaseApiModel() {
    var transactionId: String? = null
    var responseData: ResponseData? = null
}

@ActionValue("risk.face.volcInit")
class AuthAppVolcInitRequest(var transactionId: String? = null, var provider: String? = null) : BaseApiModel()

/**
 * reportErrorInfo fills these from the provider SDK's error and leaves all three null when there
 * is no error.
 */
@ActionValue("risk.face.reportError")
class AuthErrorRequest(var transactionId: String? = null, var code: String? = null, var desc: String? = null,
                       var reason: String? = null) : BaseApiModel()
