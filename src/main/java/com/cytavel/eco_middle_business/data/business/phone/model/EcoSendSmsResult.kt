/*
 * Outcome of sendSmsCode; imageStatus is compared with the companion constants, and its default of
 * 0 matches neither of them.
 */
package com.cytavel.eco_middle_business.data.business.phone.model

class EcoSendSmsResult(
    /**
     * 图片验证码
     */
    var imageCaptcha: String = "",
    /**
     * 发送成功？
     */
    var ok: Boolean = false,
    /**
     * 1.展现图形验证码 2.展示错误页
     */
    var imageStatus: Int = 0
) {

    companion object {

        /**
         * 展现图形验证码
         */
        const val STATUS_IMAGE_POPUP = 1

        /**
         * 展示错误页
         */
        const val STATUS_IMAGE_ERROR = 2

    }

}
