package com.cytavel.userbundle.business.login.model.entity

/** The identity check to run: the H5 page that runs it and the token it works under. */
class UserAuthVerificationInfo {
    var verificationAuthToken: String? = null
    var verificationAuthURL: String = ""
}
