/*
 * Drives the SMS verification screen: a one-second countdown gates the resend link, finished input
 * goes to the view model for checking, and results return as LiveData through observeViewModel. A
 * failed SMS send opens or refreshes the captcha dialog according to its imageStatus. The dialog's
 * listener sends the typed captcha back through reSendSmsCode, and a later successful send closes
 * it. Countdown ticks run on a scheduled pool thread and are posted to the main handler, and
 * onDestroy clears both. A successful check finishes the activity with RESULT_OK.
 */
package com.cytavel.eco_middle_business.business.phone.verify

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco_middle_business.business.phone.EcoPhoneVMFactory
import com.cytavel.eco_middle_business.business.phone.dialog.PatternCheckDialog
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsResult
import com.cytavel.eco_middle_business.util.maskPhone
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.vehicle.ui.widget.inputedittext.HMUIInputEditTextGroup
import com.cytavel.vehicle.ui.widget.inputedittext.OnInputFinishedListener
import org.jetbrains.anko.startActivityForResult
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class EcoVerifyCodeActivity : BaseActivity(), OnInputFinishedListener {

    /**
     * Count of seconds already shown; the label displays COUNTDOWN_SECONDS minus this value.
     */
    private var countdown = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Replaced on every countdown start, because stopCountdown shuts the old pool down and a
     * shut-down pool cannot schedule again.
     */
    private var scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    /**
     * One dialog instance for the activity's life, so its shown flag, stored result and listener
     * persist across repeated send failures.
     */
    private val patternCheckDialog:PatternCheckDialog by lazy {
        PatternCheckDialog()
    }

    private val vm: EcoVerifyCodeVm by lazy {
        ViewModelProviders.of(this, EcoPhoneVMFactory())[EcoVerifyCodeVm::class.java]
    }
    override fun init() {
        super.init()
        findViewById<TopBar>(R.id.top_bar).apply {
            setOnLeftClickListener { onBackClick() }
        }
        observeViewModel()
        findViewById<HMUIInputEditTextGroup>(R.id.captcha_input).setOnInputFinishedListener(this)
        startCountdown()
        DBAccessor.getInstance().getUserAccessor().getPhone()?.let {
            findViewById<TextView>(R.id.tvPhone).text =
                getString(R.string.eco_common_verification_code_phone, maskPhone(it))
        }
        findViewById<TextView>(R.id.tvResend).setOnClickListener {
            onResendClick(it)
        }
        setupCaptchaListener()
        // The input is activated 500 ms after init through the view's post queue, not at once.
        findViewById<HMUIInputEditTextGroup>(R.id.captcha_input).apply {
            postDelayed({
                activateCaptchaInput()
            }, 500)
        }
    }

    private fun activateCaptchaInput() {
        findViewById<HMUIInputEditTextGroup>(R.id.captcha_input)?.apply {
            active()
        }
    }

    private fun getViewModel(): EcoVerifyCodeVm {
        return vm
    }

    fun onReset() {
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    private fun onResendClick(it: View) {
        startCountdown()
        getViewModel().refreshSms()
    }

    private fun onBackClick() {
        finish()
    }

    /**
     * Trace: countdown starts at 1, so the immediate update shows 59 and moves it to 2. Each
     * second after that shows one less, until the tick at 60 shows 0 and moves it to 61. The next
     * tick then stops the countdown. The first scheduled run comes one second after start.
     */
    private fun startCountdown() {
        countdown=1
        findViewById<TextView>(R.id.tvResend).isEnabled = false
        scheduler = Executors.newScheduledThreadPool(1)
        updateCountdownText()
        scheduler.scheduleAtFixedRate(countdownTask,1L,1L,TimeUnit.SECONDS)
    }

    override fun onInputFinished(code: String) {
        getViewModel().verifyCode(code)
    }

    private fun updateCountdownText(){
        if(isFinishing) return
        findViewById<TextView>(R.id.tvResend)?.let {
            val resentText=(COUNTDOWN_SECONDS-countdown).toString()
            it.text = getString(R.string.eco_common_count_down, resentText)
            ++countdown
        }
    }

    /**
     * Runs on the scheduler thread, so it only compares the counter and posts the view work to the
     * main thread.
     */
    private val countdownTask = Runnable readableTask@ {
        if (countdown <= COUNTDOWN_SECONDS) {
            mainHandler.post {
                onCountdownTick()
            }
        } else {
            mainHandler.post {
                onCountdownFinished()
            }
        }
    }

    private fun onCountdownTick(){
        updateCountdownText()
    }

    private fun onCountdownFinished(){
        stopCountdown()
    }

    /**
     * Skipped while finishing. Otherwise it resets the counter, re-enables resend and shuts the
     * pool down, which ends further ticks.
     */
    private fun stopCountdown() {
        if(isFinishing)return
        findViewById<TextView>(R.id.tvResend)?.let { tvResend->
            countdown = 0
            tvResend.isEnabled = true
            tvResend.text = getString(R.string.eco_common_verification_code_resend)
            scheduler.shutdownNow()
        }
    }

    private fun observeViewModel() {
        getViewModel().apply {
            sendSmsResult.observe(this@EcoVerifyCodeActivity, {
                handleSmsResult(it)
            })
            verifySuccess.observe(this@EcoVerifyCodeActivity, {
                onVerifyResult(it)
            })
            imageCaptcha.observe(this@EcoVerifyCodeActivity,{
                forwardCaptchaCode(it)
            })
            state.observe(this@EcoVerifyCodeActivity, Observer {
                handleState(it)
            })
        }
    }

    /**
     * False clears the typed digits and shows the error dialog. True shows a message and returns
     * RESULT_OK to the launcher.
     */
    private fun onVerifyResult(it: Boolean) {
        if(it){
            showError("手机号验证成功")
            setResult(Activity.RESULT_OK)
            finish()
        }else{
            showVerificationErrorDialog()
        }
    }

    /**
     * 把图形验证码转给弹窗
     */
    private fun forwardCaptchaCode(it:String) {
        loadCaptchaImage(it)
    }

    //验证码弹窗，验证！= 成功
    private fun showVerificationErrorDialog() {
        findViewById<HMUIInputEditTextGroup>(R.id.captcha_input).clearInputString()
        HMUIDialogHelper.Builder01(this).apply {
            setMessage(getString(R.string.eco_common_dialog_verification_error_title))
            setButton(IDialogContentProvider.ButtonParams().apply {
                this.setText(getString(R.string.eco_common_ok))
                this.setStyle(0)
                setOnClickListener {
                    dismissErrorDialog(it)
                }
            })
        }.build().show()
    }

    /**
     * A null view returns without dismissing anything.
     */
    private fun dismissErrorDialog(it: View?) {
        HMUIDialogHelper.dismiss3(it ?: return)
    }

    /**
     * A result that is not ok goes to the captcha logic. An ok result closes the dialog only if it
     * is currently attached.
     */
    private fun handleSmsResult(it: EcoSendSmsResult) {
        if(!it.ok){
            showImageCaptchaIfNeeded(it)
        } else if (patternCheckDialog.isAdded) {
            patternCheckDialog.dismiss()
        }
    }

    /**
     * 处理网络请求状态
     */
    private fun handleState(it: ApiState.State) {
        ApiState.handleDefaultState(this, it, null)
    }

    /**
     * 图形验证码的展示时机
     */
    private fun showImageCaptchaIfNeeded(it: EcoSendSmsResult) {
        patternCheckDialog.setSmsResult(it)
        // Status 1 opens the dialog, which does nothing if it is already shown. Status 2 shows an
        // error toast and makes the dialog clear its input and redraw the captcha. Any other
        // status only stores the result.
        when(it.imageStatus){
            1-> {
                patternCheckDialog.show(supportFragmentManager)
            }
            2-> {
                HMUIToast.toast(this,getString(R.string.eco_common_phone_vification_err))
                patternCheckDialog.resetAndLoadCaptcha()
            }
        }
    }

    private fun setupCaptchaListener() {
        patternCheckDialog.setCaptchaImageListener(object :PatternCheckDialog.OnCaptchaImageListener{
            // The confirmed captcha text goes out with a new SMS request, and the reply comes back
            // through sendSmsResult.
            override fun onCodeConfirmed(code: String) {
                getViewModel().reSendSmsCode(code)
            }

            override fun onDialogDismissed() {
            }

            // A tap on the captcha re-requests the SMS; the outcome arrives through the same
            // observers as any send.
            override fun onCaptchaRefreshRequested() {
                getViewModel().refreshSms()
            }

        })
    }

    private fun loadCaptchaImage(captchaImage:String){
        patternCheckDialog.loadCaptchaImage(captchaImage)
    }

    override fun getContentView() = R.layout.eco_activity_verify_code


    /**
     * Removing queued callbacks drops ticks already posted, and shutting the pool stops new ones.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        scheduler.shutdownNow()
    }

    companion object {
        const val COUNTDOWN_SECONDS = 60
        const val BUSINESS_TYPE_KEY = "business_type"

        /**
         * businessType is passed as the request code of the launch.
         */
        fun launchForResult(activity: Activity, businessType: Int) {
            activity.startActivityForResult<EcoVerifyCodeActivity>(businessType)
        }
    }
}
