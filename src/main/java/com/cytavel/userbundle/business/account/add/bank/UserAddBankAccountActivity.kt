/*
 * Shows a screen for adding a bank card account, where the user types the card number and sees a
 * name and ID card that the presenter loads. The activity passes taps and the typed number to the
 * presenter. The presenter calls back through its View methods to fill in the user info and switch
 * the protocol icon. The confirm button is enabled only while the account, name and ID card texts
 * are all non-empty. An agreement line mixes plain hint text with a clickable, underlined link
 * that the presenter opens.
 */
package com.cytavel.userbundle.business.account.add.bank

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.util.spannablestring.CustomLinkMovementMethod
import com.cytavel.bundlelibrary.util.spannablestring.SpannableStringUtil
import com.cytavel.majia.R
import com.cytavel.ui.view.HMUITopBar
import com.cytavel.userbundle.business.account.add.bank.presenter.UserAddBankAccountPresenter
import com.cytavel.userbundle.business.account.add.bank.presenter.UserAddBankAccountPresenterImpl

class UserAddBankAccountActivity : BaseBackActivity(), TextWatcher, View.OnClickListener, HMUITopBar.OnLeftActionClickListener, UserAddBankAccountPresenter.View {

    companion object {
        /**
         * Every extra in the bundle is copied into the intent; the presenter's handleIntent later
         * reads "user_open_withdraw_type" from these extras.
         */
        fun start(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, UserAddBankAccountActivity::class.java).apply {
                putExtras(bundle)
            })
        }
    }

    /**
     * Lazy, so the presenter is built on first use in init(); the activity is passed as both the
     * Context and the View.
     */
    private val presenter: UserAddBankAccountPresenter by lazy { UserAddBankAccountPresenterImpl(this, this) }
    /**
     * One checker serves both click targets in onClick, so a fast second tap on either view is
     * dropped.
     */
    private val doubleTapCheck = DoubleTapCheck()

    override fun init() {
        super.init()
        setPresenter(presenter)
        // The name and ID card are loaded asynchronously here, so the confirm button is
        // re-evaluated both when the account field changes and when the user info arrives.
        presenter.handleIntent(intent)
        findViewById<EditText>(R.id.bankAccountEdit).addTextChangedListener(this)
        findViewById<HMUITopBar>(R.id.mTopBar).setOnLeftClickListener(this)
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.protocolRl).setOnClickListener(this)
        initAgreementText()
    }

    /**
     * The callback's arguments are ignored and all three views are read again. For example, a
     * typed account with an empty name still leaves the button disabled.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val account = findViewById<EditText>(R.id.bankAccountEdit).text.toString()
        val name = findViewById<TextView>(R.id.userNameTv).text.toString()
        val idCard = findViewById<TextView>(R.id.userIdCardTv).text.toString()
        findViewById<TextView>(R.id.confirmBtn).isEnabled = account.isNotEmpty() && name.isNotEmpty() && idCard.isNotEmpty()
    }

    /**
     * Handles the top bar's left action by closing the screen.
     */
    override fun onClick() {
        finish()
    }

    override fun onClick(v: View?) {
        // The click is ignored when the checker reports a double tap.
        if (!doubleTapCheck.isNotDoubleTap()) return
        when (v) {
            findViewById<RelativeLayout>(R.id.protocolRl) -> presenter.toggleProtocol()
            // The raw text goes to the presenter unchecked; the presenter applies the empty,
            // length and protocol checks.
            findViewById<TextView>(R.id.confirmBtn) -> presenter.submit(findViewById<EditText>(R.id.bankAccountEdit).text.toString())
        }
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun getContentView(): Int {
        return R.layout.user_activity_add_bank_account
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun doNothing() {}

    override fun setProtocolIcon(res: Int) {
        // The safe call leaves the icon unchanged if the layout has no such view.
        findViewById<ImageView>(R.id.protocolCheckIv)?.setImageResource(res)
    }

    override fun setUserInfo(name: String?, idCard: String?) {
        findViewById<TextView>(R.id.userNameTv).text = name
        findViewById<TextView>(R.id.userIdCardTv).text = idCard
        // Dummy arguments are fine here because onTextChanged only reads the views, so the button
        // state reflects the newly set info.
        onTextChanged(findViewById<EditText>(R.id.bankAccountEdit).text, 0, 0, 0)
    }

    private fun initAgreementText() {
        // Builds the hint text, then appends the agreement text carrying the click span; both
        // segments get the color_P1 foreground color.
        val text = SpannableStringUtil
            .getBuilder(resources.getText(R.string.user_tishi_info_02))
            .setForegroundColor(ContextCompat.getColor(findViewById<TextView>(R.id.agreementTv).context, R.color.color_P1))
            .append(resources.getText(R.string.user_info_auth_text))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    presenter.openAgreement()
                }

                // Sets only the color and does not call super, so the span draws no default
                // underline; the UnderlineSpan added below supplies it.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(this@UserAddBankAccountActivity, R.color.user_color_3F74A9)
                }
            })
            .setForegroundColor(ContextCompat.getColor(findViewById<TextView>(R.id.agreementTv).context, R.color.color_P1))
            .create()
        // Underline everything after the leading hint text
        text.setSpan(UnderlineSpan(), resources.getText(R.string.user_tishi_info_02).length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.agreementTv)?.let {
            // Uses a movement method so that taps on the text can reach the ClickableSpan and
            // trigger openAgreement.
            it.movementMethod = CustomLinkMovementMethod.getInstance()
            it.text = text
            // A transparent highlight hides the colored background TextView would otherwise draw
            // behind the tapped link.
            it.highlightColor = ContextCompat.getColor(it.context, android.R.color.transparent)
        }
    }
}
