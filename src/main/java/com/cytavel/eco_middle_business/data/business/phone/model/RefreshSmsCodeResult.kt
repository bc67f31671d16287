/*
 * Result of refreshSmsCode, holding only the image captcha string, empty by default.
 */
package com.cytavel.eco_middle_business.data.business.phone.model

class RefreshSmsCodeResult(
    /**
     * 这个就是图片验证码
     */
    var imageCaptcha: String = ""
)
