/*
 * Turns the outcome of a security-centre request into one of four enum states and applies it to a
 * screen. View models post these states through LiveData, and handleState shows or hides loading,
 * opens the login page, or toasts the error text.
 */
package com.cytavel.middle.securitycenter.net.state

import android.content.Context
import android.text.TextUtils
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.router.HelloRouter
import com.cytavel.ui.widget.HMUIToast

/**
 * A null or empty stored token counts as logged out.
 */
fun isLoggedIn(): Boolean = !TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getToken())

/**
 * The request states a security-centre view model reports to its screen.
 */
object ApiState {

    enum class State(var code: Int? = null, var msg: String? = null) {
        SHOW_LOADING, HIDE_LOADING, ERROR, TOKEN_ERROR
    }

    fun showLoading(): State = State.SHOW_LOADING

    fun hideLoading(): State = State.HIDE_LOADING

    fun tokenError(): State = State.TOKEN_ERROR

    // State.ERROR is a single enum instance, so each call overwrites the code and msg that every
    // holder of ERROR reads.
    fun error(code: Int? = null, msg: String? = null) = State.ERROR.apply {
        this.code = code
        this.msg = msg
    }

    /**
     * Loading on a BaseActivity, the login page on a token error (then [tokenErrorCallback]),
     * the message as a toast on an error.
     */
    fun handleState(context: Context, state: State?, tokenErrorCallback: (() -> Unit)?) {
        when (state) {
            // If the context is not a BaseActivity, the loading states do nothing.
            State.SHOW_LOADING -> (context as? BaseActivity)?.showLoading()
            State.HIDE_LOADING -> (context as? BaseActivity)?.hideLoading()
            State.TOKEN_ERROR -> {
                // The login page opens first, then the callback runs.
                HelloRouter.navigate(context, "/user/login")
                tokenErrorCallback?.invoke()
            }
            // A null or empty message shows no toast.
            State.ERROR -> state.msg?.takeIf { it.isNotEmpty() }?.let { HMUIToast.toast(context, it) }
            null -> {}
        }
    }

    // Does exactly the same as handleState.
    fun showState(context: Context, state: State?, tokenErrorCallback: (() -> Unit)?) =
        handleState(context, state, tokenErrorCallback)
}
