/*
 * Balance signing: doSign opens PaySchemeWebActivity with the sign token and registers a local
 * broadcast receiver. Success is reported either when the success broadcast arrives or, after the
 * web page reports onFinish, through GetBalanceSignResultHelper's query callbacks. Both notify
 * methods clear listener after calling it, so only the first result from either path reaches the
 * host. release, called from the host's onDestroy, unregisters the receiver.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.sign.activity.PaySchemeWebActivity
import com.cytavel.allpay.sign.helper.GetBalanceSignResultHelper
import com.cytavel.majia.R
import java.lang.ref.WeakReference

/**
 * 余额签约
 */
class HBBalanceSignModule(activity: Activity) : BaseSignModule(activity) {


    /**
     * Only the success action is handled; failures arrive solely through the result query.
     */
    private val signFinishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isActivityGone()) {
                return
            }
            if (intent?.action == "com.cytavel.pay.balance.sign.success") {
                notifySuccess()
            }
        }
    }

    override fun doSign(originRequest: String) {
        PaySchemeWebActivity.start(activity, signToken, callBack = object : PaySchemeWebActivity.CallBack {
            override fun onFinish() {
                if (isActivityGone()) {
                    return
                }
                fetchSignResult()
            }

        })
        registerSignFinishReceiver()
    }

    private fun fetchSignResult() {
        // Starts at 5 unless the app config provides payWithSignHandler.maxQueryTimes; a null
        // anywhere in that chain keeps the default.
        var tryTimes = 5
        val config = InitDataHolder.appConfig
        if (config != null) {
            val limitConfig = config.paySwitchConfig
            if (limitConfig != null) {
                val signLimit = limitConfig.payWithSignHandler
                if (signLimit != null) {
                    tryTimes = signLimit.maxQueryTimes
                }
            }
        }
        // One is subtracted before handing the count to the helper, e.g. the default 5 passes 4
        // and a configured 3 passes 2.
        tryTimes -= 1

        // A weak reference is passed, so the helper does not hold the host activity strongly.
        val helper = GetBalanceSignResultHelper(WeakReference(activity), tryTimes)
        val loadingText = activity.getString(R.string.all_pay_get_balance_sign_result_loading)
        showLoading(loadingText)
        // Both callbacks hide the loading dialog before notifying, and return before touching any
        // UI if the host is gone.
        helper.startQuery({
            if (isActivityGone()) {
                return@startQuery
            }
            hideLoading()
            notifySuccess()
        }, { code, errorMsg ->
            if (isActivityGone()) {
                return@startQuery
            }
            hideLoading()
            notifyFailure(code, errorMsg)
        })
    }

    override fun release() {
        unregisterSignFinishReceiver()
    }

    /**
     * Nulling listener after one report turns any later result from the receiver or the query into
     * a no-op.
     */
    private fun notifyFailure(code: Int, msg: String) {
        listener?.onFail(code, msg)
        this.listener = null
    }

    private fun notifySuccess() {
        listener?.onSuccess()
        this.listener = null
    }

    private fun registerSignFinishReceiver() {
        try {
            val filter = IntentFilter()
            filter.addAction("com.cytavel.pay.balance.sign.success")
            // Registration errors are printed and ignored; the result then comes only from the
            // query after the page finishes.
            LocalBroadcastManager.getInstance(activity).registerReceiver(signFinishReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unregisterSignFinishReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(signFinishReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
