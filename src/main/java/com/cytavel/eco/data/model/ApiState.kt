/*
 * Names the states an API call reports (loading, error and login expired) and gives a default
 * handler that turns each state into a UI action on the given context.
 */
package com.cytavel.eco.data.model

import android.content.Context
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.router.HelloRouter
import com.cytavel.vehicleplatform.utils.showToast

/**
 * 接口状态
 */
object ApiState {

    enum class State(var code: Int? = null, var msg: String? = null) {
        SHOW_LOADING(1, "显示 loading"),
        HIDE_LOADING(2, "隐藏 loading"),
        ERROR(3, "接口错误信息"),
        TOKEN_ERROR(4, "登录失效")
    }

    fun showLoading(): State = State.SHOW_LOADING

    fun hideLoading(): State = State.HIDE_LOADING

    fun tokenError(): State = State.TOKEN_ERROR

    /**
     * ERROR is a single enum constant, so each call overwrites the code and message that every
     * holder of it sees.
     */
    fun error(code: Int? = null, msg: String? = null) = State.ERROR.apply {
        this.code = code
        this.msg = msg
    }

    /**
     * 默认的接口状态处理
     * @param [context] context
     * @param [state] state
     * @param [tokenErrorCallback] 登录失效 回调,会自动跳到登录界面
     * @param [errorStateBlock] 错误信息 回调,不传会弹出提示
     */
    fun handleDefaultState(
        context: Context,
        state: ApiState.State,
        tokenErrorCallback: (() -> Unit)? = null,
        errorStateBlock: ((code: Int?, msg: String) -> Unit)? = null
    ) {
        when (state) {
            // Loading is shown or hidden only when the context is a BaseActivity; any other
            // context does nothing.
            ApiState.State.SHOW_LOADING -> (context as? BaseActivity)?.showLoading()
            ApiState.State.HIDE_LOADING -> (context as? BaseActivity)?.hideLoading()
            // The token is cleared before navigating to the login route, and the callback runs
            // last.
            ApiState.State.TOKEN_ERROR -> {
                clearToken()
                HelloRouter.navigate(context, "/user/login")
                tokenErrorCallback?.invoke()
            }
            ApiState.State.ERROR -> {
                // A null message returns with no action; otherwise the block gets the code and
                // message, or a toast shows the message when no block is given.
                state.msg?.let { msg ->
                    if (errorStateBlock != null) {
                        errorStateBlock.invoke(state.code, msg)
                    } else {
                        showToast(context, msg)
                    }
                } ?: return
            }
        }
    }
}
