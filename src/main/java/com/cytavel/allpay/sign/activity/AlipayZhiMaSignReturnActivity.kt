package com.cytavel.allpay.sign.activity

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.allpay.base.AllPayBaseActivity

/**
 * Where Alipay comes back from the pay-after-use sign (routes /zhima/apso/success and /zhima/apso/cancel, told
 * apart by the path): a cancel is told to the waiting Zhima sign module; either way the page closes.
 */
class AlipayZhiMaSignReturnActivity : AllPayBaseActivity() {

    override fun init() {
        if (intent.data?.path?.endsWith("/cancel") == true) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.cytavel.pay.zhima.apso.cancel"))
        }
        finish()
    }
}
