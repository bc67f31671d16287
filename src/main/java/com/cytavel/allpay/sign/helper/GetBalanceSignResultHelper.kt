/*
 * Polls PaySignService.querySignResult for the balance scene, sending on the io scheduler and
 * handling answers on the main thread. startQuery makes attempt 0, and each empty answer posts the
 * next attempt to a main-looper Handler after INTERVAL, so a chain has one request in flight at a
 * time. Every callback and every retry first checks the weakly held activity, and a gone activity
 * ends the chain with no callback at all.
 */
package com.cytavel.allpay.sign.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.api.CheckSignResultRequest
import com.cytavel.allpay.sign.net.PaySignService
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Asks the gateway whether the balance agreement is signed: once, then up to [retryTimes] more
 * times [INTERVAL] ms apart while it is not; stops quietly when the activity is gone.
 */
class GetBalanceSignResultHelper(private val activity: WeakReference<Activity>, private val retryTimes: Int) {

    private val handler = Handler(Looper.getMainLooper())

    fun startQuery(onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) = query(0, onSuccess, onFailed)

    /**
     * done counts the retries already made. With retryTimes 2, requests go at done 0, 1 and 2, and
     * an empty answer at done 2 reports RES_DATA_EMPTY.
     */
    private fun query(done: Int, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
        val request = CheckSignResultRequest()
        request.sceneList = listOf(HBSignType.SIGN_BALANCE.scene)
        HelloAllPayNetClient.getService(PaySignService::class.java).querySignResult(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<List<Any>>() {
                override fun onApiSuccess(t: List<Any>?) {
                    super.onApiSuccess(t)
                    if (isGone()) return
                    when {
                        // Any non-empty list counts as signed; its items are not read.
                        !t.isNullOrEmpty() -> onSuccess()
                        // The posted retry checks isGone again, since the activity may close
                        // during the delay.
                        done < retryTimes -> handler.postDelayed({ if (!isGone()) query(done + 1, onSuccess, onFailed) }, INTERVAL)
                        else -> onFailed(HBSignErrorType.RES_DATA_EMPTY.errorCode, HBSignErrorType.RES_DATA_EMPTY.errorMsg)
                    }
                }

                override fun onApiFailed(code: Int, msg: String?) {
                    super.onApiFailed(code, msg)
                    // A null message falls back to UNKNOWN_ERROR's text, but the server's code is
                    // kept.
                    if (!isGone()) onFailed(code, msg ?: HBSignErrorType.UNKNOWN_ERROR.errorMsg)
                }

                override fun notLoginOrTokenInvalid() {
                    super.notLoginOrTokenInvalid()
                    if (!isGone()) onFailed(HBSignErrorType.NOT_LOGIN.errorCode, HBSignErrorType.NOT_LOGIN.errorMsg)
                }
            })
    }

    /**
     * A cleared reference counts as gone.
     */
    private fun isGone() = activity.get()?.let { it.isFinishing || it.isDestroyed } ?: true

    companion object {
        const val INTERVAL = 1000L
    }
}
