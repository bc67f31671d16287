/*
 * Offers the ABC bank app as a payment channel named ABC_PAY. startPay registers a local broadcast
 * receiver, makes the bank call from an Activity and attaches a callback to that receiver.
 * ABCPayResultActivity later broadcasts the outcome, and the callback passes it to the listener.
 * The callback then unregisters the receiver, so each receiver serves a single payment.
 */
package com.cytavel.abcpay

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.example.caller.BankABCCaller
import com.cytavel.abcpay.constant.ABCConstant
import com.cytavel.abcpay.receiver.ABCPayStatusReceiver
import com.cytavel.payannotation.annotation.ThirdPartyPayService
import com.cytavel.thirdpartypay.listener.PayListener
import com.cytavel.thirdpartypay.module.base.BasePayPlatform

@ThirdPartyPayService(name = "ABC_PAY")
class ABCPayPlatform(context: Context) : BasePayPlatform<String>(context) {

    private var listener: PayListener<String>? = null

    private var mPayStatusReceiver: ABCPayStatusReceiver? = null

    private fun registerReceiver(context: Context) {
        // An existing receiver is reused; a new one is made only after unregisterReceiver has set
        // the field back to null.
        if (mPayStatusReceiver == null) {
            mPayStatusReceiver = ABCPayStatusReceiver()
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(mPayStatusReceiver!!, IntentFilter(ABCPayStatusReceiver.ACTION_ABC_PAY_STATUS))
    }

    private fun unregisterReceiver(context: Context) {
        if (mPayStatusReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mPayStatusReceiver!!)
            mPayStatusReceiver = null
        }
    }

    // The ABC bank app must be installed with version code 15 or later
    fun isBankABCAvaiable(context: Context): Boolean {
        // Any lookup failure, such as the package not being installed, returns false instead of
        // throwing.
        try {
            val packageInfo = context.applicationContext.packageManager.getPackageInfo("com.android.bankabc",
                PackageManager.GET_ACTIVITIES)
            val versionCode = packageInfo.versionCode
            return versionCode >= 15
        } catch (e: Exception) {
            return false
        }
    }


    override fun isSupportPay(): Boolean {
        return isBankABCAvaiable(context)
    }

    override fun startPay(context: Context, extraMap: Bundle?, listener: PayListener<String>) {
        this.listener = listener
        // With a null extraMap nothing is registered or launched, and the listener is never
        // called.
        extraMap?.run {
            val preOrderInfo = extraMap.getString("preOrderInfo", "")
            // Missing keys fall back to an empty order string and a fixed default app id.
            val appId = extraMap.getString("appId", "com.syvoro.easybike")

            // The receiver is registered before the bank call, so the result broadcast from
            // ABCPayResultActivity has somewhere to arrive.
            registerReceiver(context)
            (context as? Activity)?.run {
                BankABCCaller.a(this, appId, ABCConstant.schemePath, "pay", preOrderInfo)
                // The callback handles one result and then unregisters the receiver. Failures
                // reach onFailed with code -1001, because the broadcast never includes a code.
                mPayStatusReceiver?.payStatusFunction = { payStatus, code, msg ->
                    if (payStatus) {
                        listener.onSuccess("支付成功")
                    } else {
                        listener.onFailed(code!!, msg!!)
                    }
                    unregisterReceiver(context)
                    mPayStatusReceiver?.payStatusFunction = null
                }
            }
        }
    }
}
