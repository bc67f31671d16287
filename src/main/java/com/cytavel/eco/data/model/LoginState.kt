package com.cytavel.eco.data.model

/**
 * 登录状态
 */
sealed class LoginState {
    /**
     * 登录
     */
    object Login : LoginState()

    /**
     * 登出
     */
    object Logout : LoginState()
}
