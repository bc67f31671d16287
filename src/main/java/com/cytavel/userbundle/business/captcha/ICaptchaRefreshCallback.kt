package com.cytavel.userbundle.business.captcha

/** How fetching a new captcha image went (both naming pairs are told). */
interface ICaptchaRefreshCallback {
    fun onSuccess() {}

    fun onFailed(code: Int, message: String) {}

    fun onRefreshSuccess() {}

    fun onRefreshError(errorCode: Int, msg: String) {}
}
