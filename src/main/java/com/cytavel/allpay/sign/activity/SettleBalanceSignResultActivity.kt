package com.cytavel.allpay.sign.activity

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.allpay.base.AllPayBaseActivity

/** Where the balance sign page comes back once signed (route /settlebalance/sign/success): tells the waiting balance sign module, and closes. */
class SettleBalanceSignResultActivity : AllPayBaseActivity() {

    override fun init() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.cytavel.pay.balance.sign.success"))
        finish()
    }
}
