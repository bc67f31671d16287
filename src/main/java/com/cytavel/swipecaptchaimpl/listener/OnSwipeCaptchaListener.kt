package com.cytavel.swipecaptchaimpl.listener

/** Outcome of a swipe captcha: passed, or failed with a code (2000 request error, 2001 closed by the user). */
interface OnSwipeCaptchaListener {
    fun onSuccess()
    fun onFail(code: Int, msg: String?)
}
