package com.cytavel.userbundle.business.deleteaccount.listener

/** The swipe captcha of a signed-out deletion: the slide passed ([x] px), or the captcha could not be had. */
interface OnOfflineDeleteSwipeCaptchaListener {
    fun onCaptchaCompleted(x: Int)

    fun onCaptchaError(errorCode: Int, errorMessage: String?)
}
