package com.cytavel.identityverify

/** Told how an IdentityVerify flow ended, with the auth token the page returned. */
interface IdentityVerifyListener {
    fun onSuccess(authToken: String?)
    fun onFail(authToken: String?)
}
