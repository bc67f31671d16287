/*
 * Final screen once an account is deleted. Its done button just finishes it, and both starters
 * open it with an encryptUid extra.
 */
package com.cytavel.userbundle.business.deleteaccount.success

import android.content.Context
import android.content.Intent
import android.view.View
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R

/** The account is closed (/user/cancellationComplete). */
class DeleteAccountSuccessActivity : BaseBackActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) = startWithEncryptUid(context, null)

        @JvmStatic
        fun startWithEncryptUid(context: Context, encryptUid: String?) {
            // Called from start with null, so the extra is present but null.
            context.startActivity(Intent(context, DeleteAccountSuccessActivity::class.java).putExtra("encryptUid", encryptUid))
        }
    }

    override fun getContentView(): Int = R.layout.user_activity_delete_account_success

    override fun getTopBarResid(): Int = R.id.top_bar

    override fun init() {
        super.init()
        findViewById<View>(R.id.delete_account_success_done_tv).setOnClickListener { finish() }
    }
}
