package com.cytavel.facebundle.model

/** The auth request the backend hands to FaceAuth (config.data, as JSON). */
class AuthRequestInfo {
    var transactionId: String? = null
    var provider: String? = null
}
