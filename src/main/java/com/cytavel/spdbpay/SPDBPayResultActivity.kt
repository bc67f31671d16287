/*
 * Receives the bank's return into the app, turns it into a success flag and relays it by local
 * broadcast to the receiver registered in SPDBPayPlatform, then closes itself. A fresh launch and
 * a new intent to a running instance both take the same path.
 */
package com.cytavel.spdbpay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.com.raldato.spdbpay.Engine

/**
 * 浦发银行支付结果
 */
class SPDBPayResultActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handlePayResult(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handlePayResult(intent)
    }

    private fun handlePayResult(intent: Intent?){
        try {
            // 获取浦发银行支付回调结果
            if (intent?.extras != null) {
                // Any extras, such as "payInfo" set by open, make the result come from the Engine
                // session value instead of from the intent.
                val payResultData = Engine.sessionGetString("payResultData")
                sendBroadCast(payResultData)
                return
            }
            // 获取银行支付状态通知
            intent?.data?.also { safeData ->
                val payResult = safeData.getQueryParameter("PayResult")
                sendBroadCast(payResult ?: "")
                return
            }
            sendBroadCast("")
        }catch (e:Exception){
            // Any exception is reported as a failed payment.
            sendBroadCast("")
        }
    }

    private fun sendBroadCast(payResult: String?) {
        // Only the exact, case-sensitive "Success" counts; null, "" or "success" all become
        // failure.
        val isPaySuccess = payResult == "Success"
        // 发送支付状态广播
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("action_spdb_pay_status").apply {
                putExtra("spdbpay_status", isPaySuccess)
                putExtra("spdbpay_msg", if (isPaySuccess) "支付成功" else "支付失败")
            }
        )
        // Finishing here means the activity shows nothing after delivering the result.
        finish()
    }

    companion object {
        fun open(context: Context, preOrderInfo: String?) {
            val intent = Intent(context, SPDBPayResultActivity::class.java)
            intent.putExtra("payInfo", preOrderInfo)
            context.startActivity(intent)
        }
    }
}
