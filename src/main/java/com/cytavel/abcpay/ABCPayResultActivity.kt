/*
 * Reads the result carried by the intent that opens this activity and turns its STT field into a
 * success flag. It sends that flag and a message to ABCPayStatusReceiver as a local broadcast,
 * then closes at once.
 */
package com.cytavel.abcpay

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cytavel.abcpay.receiver.ABCPayStatusReceiver

class ABCPayResultActivity : AppCompatActivity() {


    private fun getResultData() {
        // Spaces are removed and a "?" is prefixed so the text parses as a query string. For
        // example, STT=0000&X=1 becomes ?STT=0000&X=1 and yields "0000", which means success. A
        // missing extra becomes "?", which has no STT and counts as failure.
        val resultStatus = intent.getStringExtra("from_bankabc_param")
            .orEmpty()
            .replace(" ", "")
            .let {
                "?${it.trim()}"
            }
            .let {
                try {
                    val uri = Uri.parse(it)
                    uri.getQueryParameter("STT")
                } catch (e: Exception) {
                    ""
                }
            }
            .orEmpty()
        var payStatus = resultStatus == "0000"
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ABCPayStatusReceiver.ACTION_ABC_PAY_STATUS).apply {
            putExtra(ABCPayStatusReceiver.ABC_PAY_STATUS, payStatus)
            putExtra(ABCPayStatusReceiver.ABC_PAY_MSG, if (payStatus) "支付成功" else "支付失败")
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getResultData()
        // No screen is shown; the activity ends right after the broadcast is sent.
        finish()
    }
}
