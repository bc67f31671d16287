package com.cytavel.user.service.services.account.userinfo.listener

/** The answer to a request for the user's auth code: 0 and the code, or an error code and message. */
interface OnUserAuthCodeListener {
    fun onResult(code: Int, msg: String)
}
