package com.cytavel.userbundle.utils

/** Someone is signed in (a token is stored). */
fun isLoggedIn(): Boolean = UserUtils.isLogin()

fun isLoginStatus(): Boolean = UserUtils.isLogin()
