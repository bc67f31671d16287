/*
 * Receives the scheme redirect back from the bank's payment flow. When the address matches the
 * configured bocSchemePath, it broadcasts action_boc_pay_status with bocpay_status set to true,
 * then closes immediately.
 */
package com.cytavel.bocpay

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.paycommon.init.InitPlatformConfigHolder
import java.text.MessageFormat
import kotlin.text.contains

class BOCPayResultActivity : AppCompatActivity() {

    private fun initSchemeData(): Boolean {
        intent.data?.let { uri ->
            val scheme = MessageFormat.format("{0}://{1}{2}", uri.scheme, uri.host, uri.path)

            //从支付配置中获取中国银行支付的bocSchemePath，有值且包含当前启动app的地址时，视为中行回调
            InitPlatformConfigHolder.configMap["BOC_PAY"]?.run {
                this.bundle?.getString("bocSchemePath")?.run {
                    if (!this.isNullOrBlank() && this.contains(scheme, true)) {
                        LocalBroadcastManager.getInstance(this@BOCPayResultActivity)
                            .sendBroadcast(Intent("action_boc_pay_status").apply {
                                putExtra("bocpay_status", true)
                            })
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initSchemeData()
        // The activity finishes whether or not a broadcast was sent, so it never shows any UI.
        finish()
    }
}
