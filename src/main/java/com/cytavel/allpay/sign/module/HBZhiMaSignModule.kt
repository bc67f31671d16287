/*
 * Opens an Alipay page that carries signToken and reports the result through listener. doSign
 * builds an alipays deep link, or a web redirect when the app check fails, starts it, and then
 * registers receiver for a local cancel broadcast. receiver reports USER_CANCEL only when this
 * module's signType is the pay-after-use type. release unregisters the receiver.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.ZMPayAfterUseError
import com.cytavel.allpay.utils.SystemUtils

class HBZhiMaSignModule(mActivity: Activity) : BaseSignModule(mActivity) {
    override fun doSign(originRequest: String) {
        val isInstalled = SystemUtils.isAppInstalled(activity)
        // signToken is encoded into the inner page URL, and that whole URL is encoded again as the
        // url parameter, so its own query survives inside the outer link.
        val url = "alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode("https://render.alipay.com/p/yuyan/180020010000706007/index.html?signStr=" + Uri.encode(signToken))
        // When isAppInstalled is false, the deep link is not opened directly but is passed,
        // encoded, as the scheme parameter of a web page.
        val realUrl = if (isInstalled) url else "https://render.alipay.com/p/s/i/?scheme=" + Uri.encode(url)
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(realUrl)))
        } catch (e: Exception) {
            e.printStackTrace()
            // A launch failure reports UNKNOWN_ERROR, and the cancel receiver is still registered
            // below in either case.
            listener?.onFail(ZMPayAfterUseError.UNKNOWN_ERROR.errorCode,ZMPayAfterUseError.UNKNOWN_ERROR.errorMsg)
        }
        registerCancelReceiver()
    }

    private fun registerCancelReceiver() {
        try {
            val filter = IntentFilter()
            filter.addAction("com.cytavel.pay.zhima.apso.cancel")
            // Registration goes through LocalBroadcastManager, so only broadcasts sent in-process
            // through the same manager with this action reach receiver.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unregisterCancelReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Cancel broadcasts are ignored unless signType is SIGN_ZHI_MA_PAY_AFTER_USE.
            if (signType != HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type) {
                return
            }
            when (intent?.action) {
                "com.cytavel.pay.zhima.apso.cancel" -> {
                    listener?.onFail(ZMPayAfterUseError.USER_CANCEL.errorCode,ZMPayAfterUseError.USER_CANCEL.errorMsg)
                }
                else -> {
                }
            }
        }
    }

    /**
     * release undoes doSign's registration; an unregister failure is only logged.
     */
    override fun release() {
        unregisterCancelReceiver()
    }
}
