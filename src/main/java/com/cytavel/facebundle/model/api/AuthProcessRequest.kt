package com.cytavel.facebundle.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Submits the filmed face video of a transaction for checking. */
@ActionValue("risk.face.authProcess")
class AuthProcessRequest : BaseApiModel() {
    var transactionId: String? = null
    var extInfo: AuthProcessExtInfo? = null
}

/** The video, AES-encrypted (Base64), and its AES key encrypted with the transaction's RSA key. */
class AuthProcessExtInfo {
    var videoStr: String? = null
    var userEncryptAESKey: String? = null
}

/** authStatus 1: the face check passed. */
class AuthProcessResp {
    var authStatus: Int? = null
}
