/*
 * Polls the gateway to see whether an order has been paid. check builds one request and posts the
 * first query on a main-looper handler. Each query runs on the io scheduler and answers on the
 * main thread. A not-paid or failed answer posts the next try until the tries run out. The
 * activity is held weakly and checked before each query and before each callback.
 */
package com.cytavel.allpay.base.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cytavel.allpay.agentpay.payboc.model.api.BOCPayConfigRequest
import com.cytavel.allpay.agentpay.payboc.model.entity.BocPayResultBean
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.paycomponent.PayComponetService
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Asks the gateway (getPayJson with the order's guid) whether an order is paid, [retryCount] times
 * [intervalMillisecond] apart after [firstQueryDelayMillisecond]. payStatus 1 is paid; when every
 * try says otherwise, the last failure is reported. Nothing is reported once the activity is gone.
 */
class CheckOrderStatusHelper(private val activityRef: WeakReference<Activity>) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Uses the defaults: the first query runs with no delay, and up to 3 tries are made 3000 ms
     * apart.
     */
    fun check(
        loadingMsg: String?, businessType: String?, orderId: String?, guid: String?,
        doOnNext: () -> Unit, doOnFailed: (Int, String) -> Unit
    ) = check(loadingMsg, null, 0L, 3, 3000L, businessType, orderId, guid, doOnNext, doOnFailed)

    fun check(
        loadingMsg: String?, tradeNo: String?, firstQueryDelayMillisecond: Long, retryCount: Int,
        intervalMillisecond: Long, businessType: String?, orderId: String?, guid: String?,
        doOnNext: () -> Unit, doOnFailed: (Int, String) -> Unit
    ) {
        val request = BOCPayConfigRequest().apply {
            this.guid = guid
            this.orderId = orderId
            this.businessType = businessType
        }
        // A retryCount of 0 or below still makes one try. For example, with retryCount 3 and
        // interval 3000, the second and third queries each start 3000 ms after the previous answer
        // arrives, and doOnFailed follows the third.
        handler.postDelayed({ query(request, 1, maxOf(retryCount, 1), intervalMillisecond, doOnNext, doOnFailed) }, firstQueryDelayMillisecond)
    }

    /**
     * True when the activity has been collected or is closing; no callback runs in that case.
     */
    private fun isGone() = activityRef.get().let { it == null || it.isFinishing || it.isDestroyed }

    private fun query(
        request: BOCPayConfigRequest, attempt: Int, tries: Int, interval: Long,
        doOnNext: () -> Unit, doOnFailed: (Int, String) -> Unit
    ) {
        if (isGone()) return
        // Handles every outcome that is not paid. It retries while attempt is below tries, and
        // reports the code and message only after the final try.
        fun notYet(code: Int, msg: String) {
            if (isGone()) return
            if (attempt < tries) {
                handler.postDelayed({ query(request, attempt + 1, tries, interval, doOnNext, doOnFailed) }, interval)
            } else {
                doOnFailed(code, msg)
            }
        }
        HelloAllPayNetClient.getService(PayComponetService::class.java).checkBOCPay(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<BocPayResultBean>() {
                override fun onApiSuccess(data: BocPayResultBean?) {
                    // A null body also counts as not paid.
                    if (data?.payStatus == 1) {
                        if (!isGone()) doOnNext()
                    } else {
                        notYet(-1001, "支付结果确认中，如已支付请勿重试")
                    }
                }

                override fun onApiFailed(code: Int, msg: String?) = notYet(code, msg ?: "")

                // An invalid login is retried like any other failure rather than ending the
                // polling.
                override fun notLoginOrTokenInvalid() = notYet(-1002, "用户未登录")
            })
    }
}
