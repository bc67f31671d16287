package com.cytavel.user.service.services.account.userinfo.listener

/** Whether the user has set a security password. */
interface OnGetSecurityPswStatusListener {
    fun onSecurityPswStatus(existSecurityPsw: Boolean)
    fun onFailed(errCode: Int, msg: String?)
}
