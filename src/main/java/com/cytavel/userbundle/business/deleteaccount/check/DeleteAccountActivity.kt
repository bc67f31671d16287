/*
 * Screen for closing the signed-in account by SMS code. init reads the stored mobile and shows it.
 * It builds a DeleteAccountPresenterImpl with the voluntaryWaiver flag from the launching intent,
 * and hands both button taps to it together with that mobile. The presenter reports a sent code
 * through onSendCaptchaSuccess, which moves focus to the code field.
 */
package com.cytavel.userbundle.business.deleteaccount.check

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.userbundle.business.deleteaccount.check.presenter.DeleteAccountPresenter
import com.cytavel.userbundle.business.deleteaccount.check.presenter.DeleteAccountPresenterImpl

/** Closing the signed-in account (/user/cancellation): an SMS code to its mobile, then the delete. */
class DeleteAccountActivity : BaseBackActivity(), DeleteAccountPresenter.View {

    companion object {
        @JvmStatic
        fun start(context: Context, voluntaryWaiver: Boolean) {
            // The waiver travels as an intent extra; init reads it back under the same key.
            context.startActivity(Intent(context, DeleteAccountActivity::class.java).putExtra("voluntaryWaiver", voluntaryWaiver))
        }
    }

    private var presenter: DeleteAccountPresenter? = null
    private var mobile: String? = null

    override fun getContentView(): Int = R.layout.user_activity_delete_account

    override fun getTopBarResid(): Int = R.id.top_bar

    override fun init() {
        super.init()
        // Defaults to false when the extra is absent, as when the rules screen opens this one by
        // route without extras.
        presenter = DeleteAccountPresenterImpl(this, this, intent.getBooleanExtra("voluntaryWaiver", false))
        setPresenter(presenter)
        // With no accessor or no user record, mobile stays null: the field shows empty, and both
        // presenter calls receive null.
        mobile = DBAccessor.getInstance()?.getUserAccessor()?.getMobile()
        findViewById<TextView>(R.id.delete_account_mobile_tv).text = mobile
        findViewById<TextView>(R.id.delete_account_send_code_tv).setOnClickListener { presenter?.sendCaptcha(mobile) }
        findViewById<TextView>(R.id.delete_account_submit_tv).setOnClickListener {
            // The code is read at tap time and passed untrimmed.
            presenter?.verifyMobileCode(mobile, findViewById<EditText>(R.id.delete_account_code_et).text.toString())
        }
    }

    override fun onSendCaptchaSuccess() {
        findViewById<EditText>(R.id.delete_account_code_et).requestFocus()
    }
}
