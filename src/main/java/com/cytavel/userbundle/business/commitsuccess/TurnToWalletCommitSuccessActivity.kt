/*
 * Static success page on BaseBackActivity. The base is given the layout and top bar by the two
 * getters, and init wires the done button to finish.
 */
package com.cytavel.userbundle.business.commitsuccess

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R

/** Shown after red packet money went into the wallet balance; the button closes it. */
class TurnToWalletCommitSuccessActivity : BaseBackActivity() {

    override fun getContentView(): Int = R.layout.user_activity_turn_to_wallet_success

    override fun getTopBarResid(): Int = R.id.top_bar

    override fun init() {
        super.init()
        findViewById<TextView>(R.id.commitDone).setOnClickListener { finish() }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, TurnToWalletCommitSuccessActivity::class.java))
        }
    }
}
