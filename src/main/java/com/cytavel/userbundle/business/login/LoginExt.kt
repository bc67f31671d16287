package com.cytavel.userbundle.business.login

import android.content.Context
import com.cytavel.userbundle.utils.UserUtils

/**
 * Runs [block] when someone is signed in; otherwise opens the sign-in screen instead (the block is
 * not kept: the user taps again once signed in).
 */
fun Context.requireLogin(block: () -> Unit) {
    if (UserUtils.isLogin()) block() else LoginActivity.start(this)
}

fun Context.doAfterLogin(block: () -> Unit) = requireLogin(block)

fun Context.runAfterLogin(block: () -> Unit) = requireLogin(block)

@JvmName("doAfterLoginWith")
fun doAfterLogin(context: Context, block: () -> Unit) = context.requireLogin(block)

/** [onLoggedIn] when signed in, else the sign-in screen opens and [onNotLoggedIn] runs. */
fun Context.ensureLoggedIn(onNotLoggedIn: () -> Unit, onLoggedIn: () -> Unit) {
    if (UserUtils.isLogin()) {
        onLoggedIn()
    } else {
        LoginActivity.start(this)
        onNotLoggedIn()
    }
}
