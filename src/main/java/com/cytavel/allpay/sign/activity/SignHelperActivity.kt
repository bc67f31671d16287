/*
 * Relays one signing attempt: it reads channel, charge info and original request from its intent,
 * builds a sign module for that channel and finishes once the module reports a result. Callers use
 * the companion start, which stores the CallBack in a static field before launching. The finish
 * helpers call that callback and clear it, and onDestroy clears it again. The module hears of the
 * user coming back to this screen through onResume, gated by a pause counter, and is released in
 * onDestroy.
 */
package com.cytavel.allpay.sign.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cytavel.allpay.base.AllPayBaseActivity
import com.cytavel.allpay.sign.OnSignResultListener
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.module.BaseSignModule
import com.cytavel.allpay.sign.module.createSignModule

/**
 * 签约中转Activity，按渠道创建签约模块并回调签约结果
 */
class SignHelperActivity : AllPayBaseActivity() {

    /**
     * Counts onPause calls; onResume forwards to the module only when exactly one pause has
     * happened, so a second leave-and-return (count 2) does not trigger another check.
     */
    private var pauseCount = 0

    var channel: String= ""
    var module: BaseSignModule? = null

    /**
     * No layout resource is supplied, since this screen only hosts the sign module.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to empty strings, so an absent channel reaches createSignModule
        // as "".
        channel = intent.getStringExtra(KEY_CHANNEL) ?: ""
        val originRequest = intent.getStringExtra(KEY_ORIGINAL_REQUEST) ?: ""
        val chargeInfo = intent.getStringExtra(KEY_CHARGE_INFO) ?: ""
        startSign(channel, chargeInfo, originRequest)
    }

    private fun startSign(channel: String, chargeInfo: String, originRequest: String) {
        // createSignModule yields null for a channel it has no module for; that case finishes at
        // once with NOT_SUPPORT.
        this.module = createSignModule(this, channel)
        val module = this.module
        if (module == null) {
            finishWithError(HBSignErrorType.NOT_SUPPORT.errorCode, HBSignErrorType.NOT_SUPPORT.errorMsg)
            return
        }
        module.signToken = chargeInfo
        module.signType = channel
        // Results are ignored once the activity is finishing or destroyed, so a second callback
        // after finish() cannot reach the caller again.
        module.listener = object : OnSignResultListener {
            override fun onSuccess() {
                if (isFinishing || isDestroyed) return
                finishWithSuccess()
            }

            override fun onFail(code: Int, msg: String) {
                if (isFinishing || isDestroyed) return
                finishWithError(code, msg)
            }
        }
        // If canSign returns false, doSign is skipped, and the activity closes only if the module
        // reports through this listener, as HBWXSignModule does.
        module.start(originRequest)
    }

    companion object {

        const val KEY_CHANNEL = "channel"
        const val KEY_ORIGINAL_REQUEST = "key_original_request"
        const val KEY_CHARGE_INFO = "chargeInfo"
        /**
         * Static holder shared by all instances, so starting another sign flow replaces the
         * previous caller's callback.
         */
        private var callBack: CallBack? = null
        fun getCallBack(): CallBack? {
            return callBack
        }

        fun setCallBack(callBack: CallBack?) {
            this.callBack = callBack
        }


        /**
         * The callback is stored before launching, so it is in place by the time onCreate runs.
         */
        fun start(context: Context, channel: String, chargeInfo: String, originRequest: String, callback: CallBack) {
            setCallBack(callback)
            val intent = Intent(context, SignHelperActivity::class.java)
            intent.putExtra(KEY_CHANNEL, channel)
            intent.putExtra(KEY_CHARGE_INFO, chargeInfo)
            intent.putExtra(KEY_ORIGINAL_REQUEST, originRequest)
            context.startActivity(intent)
        }
    }


    override fun onPause() {
        super.onPause()
        pauseCount++
    }

    override fun onResume() {
        super.onResume()
        //有且仅有一次onPause时才通知签约模块onResume
        if (pauseCount == 1) {
            module?.onResume()
        }

    }

    /**
     * hook 所有返回事件， 当前页面不能返回
     */
    override fun onBackPressed() {
    }

    override fun finish() {
        super.finish()
        // No transition animation is played when leaving.
        overridePendingTransition(0, 0)
    }

    private fun clearState() {
        callBack = null
    }

    private fun finishWithSuccess() {
        // Lowers pauseCount first; after one pause it goes from 1 to 0, so it no longer matches
        // the single-pause condition checked in onResume.
        pauseCount--
        callBack?.onSuccess()
        // Clearing the static callback right after use means each caller is notified at most once
        // through these helpers.
        clearState()
        finish()
    }


    private fun finishWithError(code: Int, msg: String?) {
        pauseCount--
        callBack?.onFailure(code, msg ?: "")
        clearState()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also clears the static callback when the activity is destroyed without a result, so no
        // stale caller is held.
        clearState()
        // Lets the module undo its own setup, such as the balance module's broadcast receiver.
        module?.release()
    }


    /**
     * Result contract for callers; onFailure always gets a non-null message, because
     * finishWithError turns null into an empty string.
     */
    interface CallBack {
        fun onSuccess()
        fun onFailure(code: Int, msg: String)
    }
}
