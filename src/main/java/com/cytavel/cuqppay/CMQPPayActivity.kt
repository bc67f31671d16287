/*
 * Runs one UnionPay payment on its own page. open stores the caller's callback in a companion slot
 * and launches the page with the order string and environment. onCreate passes both to
 * UPPayAssistEx.startPay. onActivityResult turns the returned pay_result into onSuccess or an
 * onFail code and closes the page.
 */
package com.cytavel.cuqppay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.unionpay.UPPayAssistEx

class CMQPPayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val payInfo = intent.getStringExtra("payInfo")
        val envType = intent.getStringExtra("envType")
        // A page recreated with saved state, for example after rotation, skips this, so the
        // payment screen is not launched twice.
        if (savedInstanceState == null) {
            UPPayAssistEx.startPay(this, null, null, payInfo, envType)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback lives in a static slot, so it is cleared here once this page is finishing,
        // and results arriving after that are dropped.
        if (isFinishing) {
            payCallback = null
        }
    }

    var isFirstLoad = true;

    override fun onResume() {
        super.onResume()
        // Returning from the UnionPay screen without a result closes this page
        if (!isFirstLoad) {
            finish()
        }
        isFirstLoad = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branch returns without finish(); the onResume that follows closes the page because
        // isFirstLoad is already false.
        if (data == null) {
            payCallback?.onFail(-1001, "支付失败")
            return
        }
        val bundle = data.extras
        // A missing bundle or key becomes "", which matches none of the cases and reports -1001;
        // matching ignores case, so "SUCCESS" counts as success.
        val payResult = bundle?.getString("pay_result") ?: ""
        if (payResult.equals("success", true)) {
            payCallback?.onSuccess()
        } else if (payResult.equals("fail", true)) {
            payCallback?.onFail(-1001, "支付失败")
        } else if (payResult.equals("cancel", true)) {
            payCallback?.onFail(-1003, "取消支付")
        } else {
            payCallback?.onFail(-1001, "支付失败")
        }
        finish()
    }

    companion object {

        /**
         * Only one callback is held, so a second open before a result replaces the first caller's
         * callback.
         */
        var payCallback: CallBack? = null

        fun open(
            context: Context,
            preOrderInfo: String?,
            envType: String,
            callback: CallBack
        ) {
            payCallback = callback
            Intent(context, CMQPPayActivity::class.java).run {
                putExtra("payInfo", preOrderInfo)
                putExtra("envType", envType)
                context.startActivity(this)
            }
        }

    }

    interface CallBack {
        fun onFail(code: Int, msg: String)
        fun onSuccess()
    }

}
