/*
 * Shows the signed-in user's stored mobile number and lets the user either change it through the
 * router or verify it by SMS. A verify tap calls the view model's sendSms. The smsResult observer
 * then either opens the code-entry screen for a result or drives the captcha dialog and resends
 * with the entered code. Every exit reports CHECK_STATUS_SUCCESS or CHECK_STATUS_FAILED in a local
 * broadcast on ACTION_PHONE_RESULT before finishing. userType, read once in onCreate, picks which
 * tracking events are sent on clicks, start and stop.
 */
package com.cytavel.eco_middle_business.business.phone.confirm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.eco.data.model.ApiState
import com.cytavel.eco.ubt.event.EcoClickEvent
import com.cytavel.eco.ubt.event.EcoCustomEvent
import com.cytavel.eco.ubt.event.EcoEvent
import com.cytavel.eco.ubt.event.EcoExposeEvent
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco.ubt.event.EcoPageEvent
import com.cytavel.eco.ubt.event.EcoPageOutEvent
import com.cytavel.eco_middle_business.business.phone.dialog.PatternCheckDialog
import com.cytavel.eco_middle_business.business.phone.verify.EcoVerifyCodeActivity
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsResult
import com.cytavel.eco_middle_business.ubt.EcoClickEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageOutEventValues
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.receiver.ChangeMobileReceiver
import org.jetbrains.anko.startActivity
import kotlin.LazyThreadSafetyMode

class EcoPhoneVerifyActivity : BaseActivity() {

    companion object {
        /**
         * Only this request code with RESULT_OK counts as a successful verification in
         * onActivityResult.
         */
        private const val REQUEST_CODE_VERIFY_CODE = 111
        const val EXTRA_CONFIRM_PHONE_TYPE = "confirm_phone_type"
        const val EXTRA_USER_TYPE = "user_type" // 人群属性
        const val EXTRA_CHECK_STATUS = "check_status"
        const val EXTRA_SIM_RESULT = "sim_result" // sim卡信息
        const val EXTRA_PHONE_RESULT = "phone_result"
        const val ACTION_PHONE_RESULT = "com.cytavel.eco.phone_result"

        /**
         * Any userType other than these two maps to a null event, so track sends nothing for it.
         */
        const val USER_TYPE_PAX = 1
        const val USER_TYPE_DRIVER = 2

        /**
         * Sent as EXTRA_PHONE_RESULT in the ACTION_PHONE_RESULT broadcast, never as the activity
         * result code.
         */
        const val CHECK_STATUS_SUCCESS = 1
        const val CHECK_STATUS_FAILED = 2

        /**
         * Starts without a result; the caller learns the outcome only from the ACTION_PHONE_RESULT
         * broadcast.
         */
        fun startFromContext(context: Context,
                             confirmPhoneType: Int = 1,
                             checkStatus: Int = 0,
                             simResult: Int = 0,
                             userType: Int = USER_TYPE_PAX) {
            context.startActivity<EcoPhoneVerifyActivity>(
                    EXTRA_CONFIRM_PHONE_TYPE to confirmPhoneType,
                    EXTRA_CHECK_STATUS to checkStatus,
                    EXTRA_SIM_RESULT to simResult,
                    EXTRA_USER_TYPE to userType)
        }

        /**
         * The caller's onActivityResult sees RESULT_OK only on the two success paths that call
         * setResult; back and top-bar exits leave Android's default cancelled result.
         */
        fun startFromActivity(activity: Activity, confirmPhoneType: Int = 1,
                              checkStatus: Int = 0,
                              simResult: Int = 0,
                              userType: Int = USER_TYPE_PAX,
                              requestCode: Int) {
            val intent = Intent(activity, EcoPhoneVerifyActivity::class.java)
            intent.putExtra(EXTRA_CONFIRM_PHONE_TYPE, confirmPhoneType)
                    .putExtra(EXTRA_USER_TYPE, userType)
                    .putExtra(EXTRA_CHECK_STATUS, checkStatus)
                    .putExtra(EXTRA_SIM_RESULT, simResult)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startFromFragment(fragment: Fragment, confirmPhoneType: Int = 1,
                              checkStatus: Int = 0,
                              simResult: Int = 0,
                              userType: Int = USER_TYPE_PAX,
                              requestCode: Int) {
            // The fragment must be attached so that fragment.context is non-null when the Intent
            // is built.
            val intent = Intent(fragment.context, EcoPhoneVerifyActivity::class.java)
            intent.putExtra(EXTRA_CONFIRM_PHONE_TYPE, confirmPhoneType)
                    .putExtra(EXTRA_USER_TYPE, userType)
                    .putExtra(EXTRA_CHECK_STATUS, checkStatus)
                    .putExtra(EXTRA_SIM_RESULT, simResult)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Set in onCreate; finishWithResult uses a safe call, so a finish before onCreate would send
     * no broadcast.
     */
    private var localBroadcastManager: LocalBroadcastManager? = null

    /**
     * NONE is enough because the view model is only reached from main-thread callbacks; the
     * provider keeps one instance per activity across configuration changes.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(EcoPhoneVerifyVm::class.java)
    }
    /**
     * One dialog instance is reused for every captcha round, so its listener is set only once in
     * initListener.
     */
    private val patternCheckDialog: PatternCheckDialog by lazy { PatternCheckDialog() }
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while this screen
     * exists.
     */
    private var changeMobileReceiver = ChangeMobileReceiver()
    /**
     * Stays USER_TYPE_PAX when the extra is missing.
     */
    private var userType: Int = USER_TYPE_PAX

    override fun getContentView(): Int {
        return R.layout.eco_activity_phone_vertify
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other results are ignored, so a cancelled code entry leaves this screen open for another
        // attempt.
        if (requestCode == REQUEST_CODE_VERIFY_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finishWithResult(CHECK_STATUS_SUCCESS)
        }
    }

    override fun onBackPressed() {
        // Reports failure before super finishes the activity.
        finishWithResult(CHECK_STATUS_FAILED)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before anything can call finishWithResult, or the result broadcast is
        // skipped.
        localBroadcastManager = LocalBroadcastManager.getInstance(this)

        val intent = getIntent()
        if (intent != null) {
            // Read before listeners and tracking run, since every track call chooses its event
            // from userType.
            userType = intent.getIntExtra(EXTRA_USER_TYPE, USER_TYPE_PAX)
        }

        observeViewModel()
        initListener()

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(changeMobileReceiver, IntentFilter("com.talrelia.mobile.change"))
        // A completed mobile change counts as success; the new number itself is not used.
        changeMobileReceiver.setCallback(object : ChangeMobileReceiver.OnChangeMobileCallback {
            override fun callback(newMobile: String?) {
                setResult(Activity.RESULT_OK)
                finishWithResult(CHECK_STATUS_SUCCESS)
            }
        })
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is cleared first so a late broadcast cannot finish an already destroyed
        // activity.
        changeMobileReceiver.setCallback(null)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeMobileReceiver)
    }

    fun onDefaultAction() {

    }

    private fun initViews() {
        // Shows an empty string when either the user accessor or its mobile is null.
        findViewById<TextView>(R.id.phoneTv).text = DBAccessor.getInstance().userDBAccessor?.mobile ?: ""

        findViewById<TopBar>(R.id.top_bar).setOnLeftClickListener {
            // Leaving through the top bar reports failure, the same as the back key.
            finishWithResult(CHECK_STATUS_FAILED)
        }
    }

    /**
     * Broadcasts the status and then finishes. Callers that also need RESULT_OK call setResult
     * first.
     */
    private fun finishWithResult(result: Int) {
        val intent = Intent(ACTION_PHONE_RESULT)
        intent.putExtra(EXTRA_PHONE_RESULT, result)
        localBroadcastManager?.sendBroadcast(intent)
        finish()
    }

    /**
     * Converts an EcoEvent into the matching HiUBT event and copies its businessInfo. A null
     * event, for example from an unknown userType, is dropped.
     */
    private fun track(event: EcoEvent?) {
        if (event == null) return
        val businessInfo = event.businessInfo
        when (event) {
            is EcoOthersEvent -> {
                val basePointUbtEvent = BasePointUbtEvent(event.pointId, event.categoryId)
                basePointUbtEvent.addBusinessInfo(businessInfo)
                HiUBT.getInstance().track(basePointUbtEvent)
            }
            else -> {
                var baseUbtEvent: BaseUbtEvent? = null
                val clazz: Class<out EcoEvent> = event.javaClass
                // Each branch matches when the event's runtime class is that type or one of its
                // supertypes. The first match wins, and an event matching no branch leaves
                // baseUbtEvent null so nothing is tracked.
                when {
                    clazz.isAssignableFrom(EcoPageEvent::class.java) -> {
                        baseUbtEvent = PageViewEvent((event as EcoPageEvent).categoryId, event.pageId).apply {
                            putAllBusinessInfo(businessInfo)
                        }
                    }
                    clazz.isAssignableFrom(EcoPageOutEvent::class.java) -> {
                        baseUbtEvent = PageViewOutEvent((event as EcoPageOutEvent).categoryId, event.pageId).apply {
                            putAllBusinessInfo(businessInfo)
                        }
                    }
                    clazz.isAssignableFrom(EcoClickEvent::class.java) -> {
                        baseUbtEvent = ClickButtonEvent((event as EcoClickEvent).categoryId, event.pageId, event.buttonName).apply {
                            putAllBusinessInfo(businessInfo)
                        }
                    }
                    clazz.isAssignableFrom(EcoExposeEvent::class.java) -> {
                        baseUbtEvent = ExposeEvent((event as EcoExposeEvent).categoryId, event.pageId, event.moduleId, event.contentId, event.exposureTimes).apply {
                            putAllBusinessInfo(businessInfo)
                        }
                    }
                    clazz.isAssignableFrom(EcoCustomEvent::class.java) -> {
                        baseUbtEvent = CustomUbtEvent((event as EcoCustomEvent).eventId, event.categoryId).apply {
                            putAllBusinessInfo(businessInfo)
                        }
                    }
                }
                baseUbtEvent?.let {
                    HiUBT.getInstance().track(it)
                }
            }
        }
    }

    private fun initListener() {

        // Tracks the click and then opens the change-mobile route. A successful change comes back
        // through changeMobileReceiver, not through an activity result.
        findViewById<TextView>(R.id.changeNumTv).setOnClickListener {
            track(when (userType) {
                USER_TYPE_PAX ->
                    EcoClickEventValues.ECO_CLICK_PAX_CHANGE_PHONE
                USER_TYPE_DRIVER ->
                    EcoClickEventValues.ECO_CLICK_DRIVER_CHANGE_PHONE
                else -> null
            })
            HelloRouter.navigate(this, "/user/changeMobile")

        }

        findViewById<TextView>(R.id.verifyNumTv).setOnClickListener {
            throttleClick {
                track(when (userType) {
                    USER_TYPE_PAX ->
                        EcoClickEventValues.ECO_CLICK_PAX_CHECK_PHONE
                    USER_TYPE_DRIVER ->
                        EcoClickEventValues.ECO_CLICK_DRIVER_CHECK_PHONE
                    else -> null
                })
                // The first send carries no captcha code; a captcha demand comes back in smsResult
                // and is handled by handleSendSmsResult.
                viewModel.sendSms()
            }

        }

        // 弹窗图片验证码监听
        patternCheckDialog.setCaptchaImageListener(object : PatternCheckDialog.OnCaptchaImageListener {
            override fun onDialogDismissed() {

            }

            override fun onCaptchaRefreshRequested() {
                // The new image arrives through the captchaImage observer, which loads it into the
                // dialog.
                viewModel.refreshSmsCode()
            }

            override fun onCodeConfirmed(code: String) {
                // Resends with the captcha code only when a stored mobile exists. Unlike
                // initViews, this dereferences userDBAccessor without a null check.
                if (DBAccessor.getInstance().userDBAccessor.mobile != null) {
                    viewModel.sendSms(code)
                }

            }

        })

    }

    private fun observeViewModel() {

        viewModel.smsResult.observe(this) {
            // On success, the code-entry screen opens with REQUEST_CODE_VERIFY_CODE, which
            // onActivityResult turns into the success broadcast.
            if (it.ok) {
                // Only a shown captcha dialog can be dismissed; an unshown one has no fragment manager.
                if (patternCheckDialog.isAdded) patternCheckDialog.dismiss()
                EcoVerifyCodeActivity.launchForResult(this, REQUEST_CODE_VERIFY_CODE)
            } else {
                handleSendSmsResult(it)

            }
        }

        viewModel.captchaImage.observe(this) {
            // A null image is passed to the dialog as an empty string.
            patternCheckDialog.loadCaptchaImage(it.orEmpty())
        }

        viewModel.loadingState.observe(this) {
            // Loading and error display is left to ApiState's default handling for this activity.
            ApiState.handleDefaultState(this, it, null)
        }
    }

    /**
     * The result is always handed to the dialog first. imageStatus 1 shows the dialog; 2 shows an
     * error toast and resets the dialog with a fresh captcha. Any other value only updates the
     * dialog.
     */
    private fun handleSendSmsResult(result: EcoSendSmsResult) {
        patternCheckDialog.setSmsResult(result)
        when (result.imageStatus) {
            1 ->
                patternCheckDialog.show(supportFragmentManager)
            2 -> {
                HMUIToast.toast(this, getString(R.string.eco_common_phone_vification_err))
                patternCheckDialog.resetAndLoadCaptcha()
            }
        }
    }


    /**
     * Runs on every start, so returning from the code-entry screen sends another page-view event.
     */
    override fun onStart() {
        super.onStart()
        track(when (userType) {
            USER_TYPE_PAX -> EcoPageEventValues.ECO_PAGE_PAX_CHEKCK_PHONE
            USER_TYPE_DRIVER -> EcoPageEventValues.ECO_PAGE_DRIVER_CHEKCK_PHONE
            else -> null
        })
    }

    /**
     * Paired with onStart; opening the code-entry screen stops this one, which sends a page-out
     * event.
     */
    override fun onStop() {
        super.onStop()
        track(when (userType) {
            USER_TYPE_PAX -> EcoPageOutEventValues.ECO_PAGE_OUT_PAX_CHEKCK_PHONE
            USER_TYPE_DRIVER -> EcoPageOutEventValues.ECO_PAGE_OUT_DRIVER_CHEKCK_PHONE
            else -> null
        })
    }

}
