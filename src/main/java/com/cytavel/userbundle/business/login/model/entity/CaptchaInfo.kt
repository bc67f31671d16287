package com.cytavel.userbundle.business.login.model.entity

/**
 * Answer to a code request: isOk when the code went out; otherwise imageStatus 1 or 2 asks for the
 * image captcha in imageCaptcha (Base64).
 */
class CaptchaInfo {
    var isOk: Boolean = false
    var imageStatus: Int = 0
    var imageCaptcha: String? = null
}
