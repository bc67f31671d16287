package com.cytavel.userbundle.business.login.presenter

import android.os.Bundle
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.login.model.entity.CaptchaInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** What a code request answers, under the name the sign-in steps use. */
typealias CaptchaModel = CaptchaInfo

/**
 * Turns a gateway answer into [done] (success, with its data) or [fail] (the server's code and
 * message; a request that got no answer fails with -1). [P] is what the request was made with.
 */
abstract class ObservableTransfer<P, T> : Observer<HiResponse<T>> {

    abstract fun done(data: T?)

    abstract fun fail(code: Int, msg: String?, bundle: Bundle?)

    /** The answer came from another server environment than the app is set to ([CODE_WRONG_ENVIRONMENT]). */
    open fun onWrongEnvironment() {}

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(response: HiResponse<T>) {
        when {
            response.isSuccess -> done(response.data)
            response.code == CODE_WRONG_ENVIRONMENT -> onWrongEnvironment()
            else -> fail(response.code, response.msg, null)
        }
    }

    override fun onError(e: Throwable) {
        fail(-1, e.message, null)
    }

    override fun onComplete() {}

    /** Reports the wrong environment as a failure with its code. */
    fun onWrongEnvironmentFailed() {
        fail(CODE_WRONG_ENVIRONMENT, null, null)
    }

    companion object {
        const val CODE_WRONG_ENVIRONMENT = 4003
    }
}
