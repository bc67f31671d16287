/*
 * Wraps the outcome of an API call that needs a logged-in user and does nothing once the host
 * reports it is destroyed. On an invalid or missing login it shows an error if the host can
 * display one, then runs a logout command with this object as its callback. When logout finishes,
 * it hides any loading view and restarts the app at the login screen in a fresh task. Cancellation
 * and failure both hide loading on a host that can show it, and failure also toasts the message.
 */
package com.cytavel.bundlelibrary.business.easyHttp

import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.business.command.MustLoginApiCallback
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommand
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl
import com.cytavel.bundlelibrary.util.SysUtils
import com.cytavel.majia.R

/**
 * 简单的必须登录接口回调
 */
abstract class EasyMustLoginApiCallback<Result : Any> : MustLoginApiCallback<Result>, LogoutCommand.Callback {
    /**
     * Every handler checks this context against ErrorMessageView and LoadingView, so a host
     * implementing them gets error and loading feedback while a plain Context gets only the toast
     * and navigation.
     */
    val hostContext: Context

    // Both interfaces name isDestroy (LogoutCommand.Callback with a default); the subclass answers it.
    abstract override fun isDestroy(): Boolean

    /**
     * Every handler body goes through this guard, so callbacks that arrive after the host is
     * destroyed are dropped.
     */
    private inline fun runIfNotDestroyed(
        bloc: () -> Unit
    ) {
        if (!isDestroy()) {
            bloc()
        }
    }

    constructor(context: Context) {
        this.hostContext = context
    }

    override fun notLoginOrTokenInvalidError() {
        runIfNotDestroyed {
            if (hostContext is ErrorMessageView) {
                hostContext.showError(hostContext.getString(R.string.user_not_login))
            }
            // Passing this as the callback routes the logout's completion back to onLogoutFinish.
            LogoutCommandImpl(hostContext, this).execute()
        }
    }

    override fun onCanceled() {
        runIfNotDestroyed {
            if (hostContext is LoadingView) {
                hostContext.hideLoading()
            }
        }
    }

    override fun onFailed(errCode: Int, msg: String?) {
        runIfNotDestroyed {
            if (hostContext is LoadingView) {
                hostContext.hideLoading()
            }
            // The message is passed through as given, including null.
            SysUtils.showToast(hostContext, msg)
        }
    }

    override fun onLogoutFinish() {
        runIfNotDestroyed {
            if (hostContext is LoadingView) {
                hostContext.hideLoading()
            }
            val intent = Intent()
            intent.setClassName(
                hostContext,
                "com.cytavel.userbundle.business.login.LoginActivity"
            )
            intent.putExtra("isFromTokenInValid", true)
            // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK removes the
            // task's existing activities so Back cannot return to screens opened while logged in.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            hostContext.startActivity(intent)
        }
    }
}
