/*
 * Runs a payment as a transit screen. The static open call stores the callback and starts the
 * screen. The screen parses its pay JSON into a request for the payment API and reports the API
 * response through the stored callback before closing. The callback lives in the companion object,
 * so only one payment can be pending; a second open replaces the first callback. onResume closes
 * the screen on any resume after the first, so coming back without a response ends it without a
 * callback.
 */
package com.cytavel.cmbpay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cmbapi.CMBApi
import cmbapi.CMBApiFactory
import cmbapi.CMBEventHandler
import cmbapi.CMBRequest
import cmbapi.CMBResponse
import com.cytavel.cmbpay.model.entity.CmbParamModel
import com.cytavel.paycommon.init.InitPlatformConfigHolder
import com.cytavel.paycommon.util.JsonUtils

/**
 *    desc   : 招行支付中转页
 */

class HbCmbPayActivity : AppCompatActivity(), CMBEventHandler {

    var cmbApi: CMBApi? = null

    /**
     * Cleared in the first onResume, so that only later resumes close the screen.
     */
    var isFirstLoad = true

    companion object {

        const val USER_CANCEL_PAY_CODE = 8

        /**
         * Shared across instances so that a recreated screen can still report; cleared after a
         * response or a real finish.
         */
        var payCallback: CallBack? = null

        fun open(context: Context, preOrderInfo: String?, callback: CallBack) {
            payCallback = callback
            val intent = Intent(context, HbCmbPayActivity::class.java)
            intent.putExtra("payInfo", preOrderInfo)
            context.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        cmbApi?.a(data, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Config is looked up under a fixed key, and a missing entry falls back to an empty app
        // id.
        val appId = InitPlatformConfigHolder.configMap[""]?.appId ?: ""
        cmbApi = CMBApiFactory.a(this, appId)
        cmbApi?.a(intent, this)

        val paramModel = JsonUtils.fromJson(intent.getStringExtra("payInfo"), CmbParamModel::class.java)

        // Unparsable pay info reports code -1 with an empty message and closes at once.
        if (paramModel == null) {
            payCallback?.onFail(-1, "")
            finish()
        } else if (savedInstanceState == null) {
            val request = CMBRequest()
            request.a = paramModel.payParams
            request.b = paramModel.appJumpUrl
            request.c = paramModel.h5JumpUrl
            request.d = paramModel.method
            request.e = true
            cmbApi?.a(request)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropped only on a real finish, not on a configuration-change destroy, where the
        // recreated screen still needs it.
        if (isFinishing) payCallback = null
        CMBApiFactory.a()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the newest one.
        setIntent(intent)
        cmbApi?.a(intent, this)
    }

    override fun onResp(response: CMBResponse) {
        if (response.a == 0) {
            payCallback?.onSuccess()
        } else {
            // 如果用户在输入密码页面直接点击了手机的回退键，会回掉该方法，所以msg写死
            var msg = response.b
            // Cancel code 8 gets an empty message, and every other failure keeps the response
            // text.
            if (response.a == USER_CANCEL_PAY_CODE) msg = ""
            payCallback?.onFail(response.a, msg)
        }
        // Cleared after one report, so the payment is never reported twice.
        payCallback = null
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (!isFirstLoad) {
            finish()
        }
        isFirstLoad = false
    }

    interface CallBack {
        fun onSuccess()
        fun onFail(code: Int, msg: String)
    }

}
