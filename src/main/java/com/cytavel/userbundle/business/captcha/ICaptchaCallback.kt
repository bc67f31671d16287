package com.cytavel.userbundle.business.captcha

import com.cytavel.userbundle.business.login.view.ImageCaptchaLoginView

/**
 * How an SMS code sent behind the image captcha went. The code pages listen to the first group, the
 * login page to the second; each overrides what it needs.
 */
interface ICaptchaCallback {
    /** The captcha is on screen. */
    fun onCaptchaShown(captchaView: ImageCaptchaLoginView) {}

    fun onCaptchaError(errorCode: Int, msg: String) {}

    /** The user closed the captcha. */
    fun onCaptchaCancel() {}

    /** The answer was right and the code went out. */
    fun onSuccess(captchaView: ImageCaptchaLoginView?) {}

    /** The captcha image could not be had. */
    fun onImageError() {}

    fun onFailed(code: Int, message: String?) {}
}
