/*
 * Hosts the SMS code entry. onCreate reads the phone and source from the intent and builds the
 * presenter with them. It then wires the code field and the resend, voice and not-received
 * actions, and starts the resend countdown. The presenter calls back into the View methods here to
 * restart the countdown, reopen resend, show or dismiss the swipe captcha and clear the input.
 * Subclasses can override onCodeEntered to pass the code on differently.
 */
package com.cytavel.userbundle.business.login

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.swipecaptcha.view.SwipeCaptchaView
import com.cytavel.userbundle.business.login.presenter.VerificationCodePresenter
import com.cytavel.userbundle.business.login.presenter.VerificationCodePresenterImpl
import com.cytavel.userbundle.business.login.swipecaptcha.view.SwipeCaptchaDialogFragment

/**
 * The SMS code page of a sign-in (or a rebind, by its source): the code was sent before it opens,
 * so the resend waits out [COUNTDOWN_MS]; the last digit of [CODE_LENGTH] hands the code on.
 */
open class VerificationCodeActivity : BaseActivity(), VerificationCodePresenter.View {

    protected lateinit var presenter: VerificationCodePresenter
    private lateinit var codeEdt: EditText
    private lateinit var resendTv: TextView
    /**
     * Only one timer lives at a time: each start cancels the previous one, and onDestroy cancels
     * it so no tick touches a finished screen.
     */
    private var countDown: CountDownTimer? = null
    private var swipeDialog: SwipeCaptchaDialogFragment? = null
    /**
     * The observer last added to the dialog, kept so that a new captcha replaces it instead of
     * stacking observers.
     */
    private var swipeObserver: LifecycleEventObserver? = null
    protected var source = 0

    override fun getContentView(): Int = R.layout.user_activity_verification_code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val phone = intent.getStringExtra(KEY_MOBILE) ?: ""
        // 0 when the intent has no source.
        source = intent.getIntExtra(KEY_SOURCE, 0)
        presenter = VerificationCodePresenterImpl(this, this, phone, source)
        setPresenter(presenter)
        findViewById<TextView>(R.id.verification_phone_tv).text = getString(R.string.user_verification_code_title, phone)
        codeEdt = findViewById(R.id.verification_code_edt)
        resendTv = findViewById(R.id.verification_resend_tv)
        codeEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires on each edit that leaves exactly CODE_LENGTH characters, so retyping the
                // last digit submits again; text longer than that does not submit.
                if (s != null && s.length == CODE_LENGTH) onCodeEntered(s.toString())
            }
        })
        resendTv.setOnClickListener {
            // Disabled at once, so repeated taps send one request; it stays off until the
            // presenter calls enableSendCode or a countdown finishes.
            resendTv.isEnabled = false
            presenter.resendVerificationCode()
        }
        findViewById<TextView>(R.id.verification_voice_tv).setOnClickListener { presenter.sendVoiceCode() }
        findViewById<TextView>(R.id.verification_not_received_tv).setOnClickListener { presenter.codeNotReceived() }
        startCountdown()
    }

    /** The whole code is typed. */
    protected open fun onCodeEntered(code: String) = presenter.onCodeInputFinished(code, "", "", "", source)

    override fun startCountdown() {
        countDown?.cancel()
        resendTv.isEnabled = false
        countDown = object : CountDownTimer(COUNTDOWN_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds the remaining time up to whole seconds: 59,400 ms left shows 60 and
                // 58,999 ms shows 59, so the label never reads 0 before onFinish.
                resendTv.text = getString(R.string.user_verification_code_countdown, ((millisUntilFinished + 999) / 1000).toInt())
            }

            override fun onFinish() = enableSendCode()
        }.start()
    }

    override fun enableSendCode() {
        countDown?.cancel()
        countDown = null
        resendTv.isEnabled = true
        resendTv.setText(R.string.user_verification_code_resend)
    }

    override fun showSwipeCaptcha(bgBitmap: Bitmap, swipeBitmap: Bitmap, offsetY: Int) {
        // The dialog is reused while it exists, so a refreshed captcha redraws in the same dialog;
        // hideCaptchaDialog drops it, so the next captcha gets a new one.
        val dialog = swipeDialog ?: SwipeCaptchaDialogFragment().also { swipeDialog = it }
        swipeObserver?.let { dialog.lifecycle.removeObserver(it) }
        // Setup waits for ON_START so the captcha view can be found in the shown dialog. If the
        // dialog is already started, adding the observer replays ON_START at once and redraws with
        // the new bitmaps.
        dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                dialog.dialog?.findViewById<SwipeCaptchaView>(R.id.swipeCaptchaView)?.run {
                    setBitmap(swipeBitmap, bgBitmap)
                    createCaptcha(offsetY)
                    setOnCaptchaCallback { offsetX, _ -> presenter.checkSwipeCaptcha(offsetX) }
                    setOnRefreshClickListener { presenter.refreshSwipeCaptcha() }
                }
            }
        }.also { swipeObserver = it })
        // Shown once; later calls only update the dialog already added.
        if (!dialog.isAdded) dialog.show(supportFragmentManager)
    }

    override fun showSwipeError(show: Boolean, message: String) {
        if (show) swipeDialog?.dialog?.findViewById<SwipeCaptchaView>(R.id.swipeCaptchaView)?.showErrorView(message)
    }

    override fun hideCaptchaDialog() {
        // dismissAllowingStateLoss does not fail when called after the activity has saved its
        // state.
        swipeDialog?.let { if (it.isAdded) it.dismissAllowingStateLoss() }
        swipeDialog = null
    }

    override fun clearCodeInput() {
        codeEdt.setText("")
    }

    override fun onDestroy() {
        countDown?.cancel()
        super.onDestroy()
    }

    companion object {
        const val KEY_MOBILE = "mobile"
        const val KEY_SOURCE = "source"
        const val CODE_LENGTH = 6
        const val COUNTDOWN_MS = 60_000L

        /** [source] the flow it serves (VerificationCodePresenterImpl.FORM_*; 3 sign-in). */
        @JvmStatic
        fun startWithSource(context: Context, mobile: String?, source: Int) =
            start(context, VerificationCodeActivity::class.java, mobile, source)

        @JvmStatic
        internal fun start(context: Context, page: Class<out VerificationCodeActivity>, mobile: String?, source: Int) {
            // mobile may be null; onCreate then shows an empty phone.
            val intent = Intent(context, page).putExtra(KEY_MOBILE, mobile).putExtra(KEY_SOURCE, source)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
