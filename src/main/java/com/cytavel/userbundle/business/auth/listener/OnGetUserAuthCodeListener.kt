package com.cytavel.userbundle.business.auth.listener

/** The code lookup's answer: the user must first allow it ([onNeedAuth]), or the result. */
interface OnGetUserAuthCodeListener {
    fun onNeedAuth()
    fun onResult(code: Int, msg: String)
}
