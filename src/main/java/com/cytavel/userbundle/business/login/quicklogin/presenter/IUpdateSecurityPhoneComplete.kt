package com.cytavel.userbundle.business.login.quicklogin.presenter

/** The carrier's masked number was fetched again (and kept), or could not be. */
interface IUpdateSecurityPhoneComplete {
    fun onSuccess()

    fun onFailure(errorCode: String?, errorMsg: String?)
}
