/*
 * Runs the phone-number login screen: it binds the widgets, forwards taps, focus, key and text
 * events to normalLoginPresenter, and implements the presenter's View callbacks so the presenter
 * can update the UI. Typing enables the code button, the button passes the trimmed number to the
 * presenter, and the presenter can answer with a swipe captcha whose result comes back through
 * onSwipeCaptchaResult. moduleConfig is read once in bindViews and later decides whether
 * moreTypeLl may be shown, both at setup and on keyboard state changes. The presenter is created
 * lazily with requireContext(), so its first use must come after attach; onAttach is that first
 * use. Analytics go out through HiUBT and UserUbtUtil alongside the presenter calls.
 */
package com.cytavel.userbundle.business.login.normallogin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.cytavel.ads.utils.DpUtils
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.dialog.EasyBikePopWindow
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.bundlelibrary.util.spannablestring.CommonClickSpan
import com.cytavel.bundlelibrary.util.spannablestring.CustomLinkMovementMethod
import com.cytavel.bundlelibrary.util.spannablestring.SpannableStringUtil
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.swipecaptcha.view.SwipeCaptchaView
import com.cytavel.user.service.actions.model.UserModuleInitConfig
import com.cytavel.userbundle.business.login.accountexception.loginProblems.adapter.LoginProblemListAdapter
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo
import com.cytavel.userbundle.business.login.normallogin.presenter.NormalLoginPresenter
import com.cytavel.userbundle.business.login.normallogin.presenter.NormalLoginPresenterImpl
import com.cytavel.userbundle.business.login.swipecaptcha.view.SwipeCaptchaDialogFragment
import com.cytavel.userbundle.business.login.view.InputMethodLayout
import com.cytavel.userbundle.utils.ApplicationInstance
import com.cytavel.userbundle.utils.UserModuleConfigInstance
import com.cytavel.userbundle.utils.UserUbtUtil
import com.cytavel.userbundle.widget.SplitNumberEditText
import kotlinx.android.synthetic.main.user_view_normal_login_type.*

class NormalLoginFragment : BaseFragment(), TextWatcher, View.OnClickListener,
    View.OnFocusChangeListener, NormalLoginPresenter.View,
    InputMethodLayout.KeyboardsChangeListener,
    SplitNumberEditText.OnSplitEditKeyListener {

    /**
     * fragment消失
     */
    override fun finish() {
        // Closes the whole hosting activity, not just this fragment; nothing happens if mActivity
        // is null.
        mActivity?.finish()
    }

    companion object {
        const val LOGIN_PAGE_NAME = "user_login"
        const val CLICK_SMS_EVENT = "user_click_sms"
        const val PROTOCOL_EVENT = "user_protocol"
    }

    // Holds the last scroll distance computed for keyboard state -3; it is clamped so it is never
    // negative.
    private var scrollOffset: Int = 0

    override fun getContentViewId() = R.layout.user_view_normal_login_type

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        // Hands the presenter to BaseFragment; it was already built by onAttach, so this reuses
        // the same lazy instance.
        setPresenter(normalLoginPresenter)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // super.onAttach runs first, so requireContext() inside the lazy presenter initializer
        // succeeds here.
        normalLoginPresenter.attachLoginCallback(context)
    }

    override fun setPhoneNumber(phoneNumber: String) {
        mobilePhoneEdt.setText(phoneNumber)
        // An empty number shows the hint instead; any other value is displayed as given.
        if (phoneNumber == "") {
            mobilePhoneEdt.hint = resources.getString(R.string.login_phone_hint)
        }
    }

    private var moduleConfig: UserModuleInitConfig? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    // Shared by every click in onClick; a rejected tap is dropped completely, including its
    // analytics.
    private val doubleTapCheck = DoubleTapCheck()

    /**
     * bind views' listener
     */
    private fun bindViews() {
        loginBackIv?.setOnClickListener(this)
        loginTv.setOnClickListener(this)
        loginCloseIv?.setOnClickListener(this)
        mobilePhoneEdt.addTextChangedListener(this)
        mobilePhoneEdt.setOnSplitEditKeyListener(this)
        mobilePhoneEdt.onFocusChangeListener = this
        mobilePhoneEdt?.textSize = 16f
        phoneEdtClearIv.setOnClickListener(this)
        login_ali_iv.setOnClickListener(this)
        protocolRl.setOnClickListener(this)
        // May be null; later checks test for an explicit false, so a null config or flag keeps the
        // Alipay entry visible.
        moduleConfig = UserModuleConfigInstance.getConfig()
        moduleConfig?.let {
            if (it.useAliPayLogin == false) {
                moreTypeLl?.visibility = View.GONE
            }
        }
        tv_login_problems.setOnClickListener(this)
        loginTv.text = resources.getText(R.string.user_login_button_verification_code_hint)
        initAgreementText()
        initLoginTypeViews()
        inputMethodLayout.setKeyboardStateListener(this)
    }

    private fun initLoginTypeViews() {
        // A missing config or flag defaults to true, which also means the Alipay exposure event is
        // reported.
        val useAliPayLogin = moduleConfig?.useAliPayLogin ?: true
        if (useAliPayLogin) {
            reportAlipayExpose()
        } else {
            moreTypeLl?.visibility = View.GONE
        }
        tv_login_problems.setOnClickListener(this)
        loginTv.text = resources.getText(R.string.user_login_button_verification_code_hint)
        inputMethodLayout.setKeyboardStateListener(this)
    }

    private fun initAgreementText() {
        // Builds the agreement line from two string resources; tapping the legal-items span asks
        // the presenter to open loginProtocolLink, which can be null when there is no config.
        val spannableStringBuilder = SpannableStringUtil.getBuilder(resources.getText(R.string.tishi_info_01))
            .setForegroundColor(
                ContextCompat.getColor(
                    agreementTv.context,
                    R.color.user_color_879099
                )
            )
            .append(resources.getText(R.string.login_legal_items_hint))
            .setClickSpan(object :
                CommonClickSpan(context, R.color.tab_color_text_select) {
                override fun onClick(widget: View) {
                    normalLoginPresenter.openProtocolPage(moduleConfig?.loginProtocolLink)
                }
            })
            .setForegroundColor(
                ContextCompat.getColor(
                    agreementTv.context,
                    R.color.user_color_879099
                )
            )
            .create()
        agreementTv?.run {
            // A TextView needs a link movement method for taps to reach a ClickableSpan; the
            // transparent highlight hides the tap tint.
            movementMethod = CustomLinkMovementMethod.getInstance()
            text = spannableStringBuilder
            setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent))
        }
    }

    private fun reportAlipayExpose() {
        // Every event here and below carries the same systemcode and the application's client id.
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val sensorsEvent = ExposeEvent(
            "usr",
            "user_login",
            "usr_click_alipay",
            "usr_click_alipay",
            1
        ).apply {
            putBusinessInfo("systemcode", "62")
            putBusinessInfo("clientId", clientId)
        }
        HiUBT.getInstance().track(sensorsEvent)
    }

    // Sent after the presenter has handled the Alipay tap in onClick.
    fun reportAlipayLoginClick() {
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val sensorsEvent =
            ClickButtonEvent("usr", "user_login", "usr_click_alipay").apply {
                putBusinessInfo("systemcode", "62")
                putBusinessInfo("clientId", clientId)
            }
        HiUBT.getInstance().track(sensorsEvent)
    }

    // Unlike the other events, this one also carries the typed phone number.
    private fun reportPhoneCodeClick(phone: String) {
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val sensorsEvent =
            ClickButtonEvent("usr", "user_loginchange", "usr_get_phone_code").apply {
                putBusinessInfo("phoneNumber", phone)
                putBusinessInfo("systemcode", "62")
                putBusinessInfo("clientId", clientId)
            }
        HiUBT.getInstance().track(sensorsEvent)
    }

    private fun adjustWindowAlpha(alpha: Float) {
        // The attributes object must be assigned back to the window for the new alpha to take
        // effect; the alpha applies to the whole activity window.
        val lp = mActivity.window.attributes
        lp.alpha = alpha   // 0.0~1.0
        mActivity.window.attributes = lp
        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    // Shows the problem list in a bottom popup and dims the window to 0.6; the dismiss listener
    // restores alpha 1. If context is null the adapter is null and the list shows nothing.
    override fun showLoginProblems(loginProblems: MutableList<ProblemInfo>) {
        val popView =
            LayoutInflater.from(context).inflate(R.layout.login_problem_list_pop, null)
        val problemListAdapter = context?.let {
            LoginProblemListAdapter(
                it,
                loginProblems
            )
        }
        popView.findViewById<ListView>(R.id.problem_lv).adapter = problemListAdapter
        val pop_window = EasyBikePopWindow.PopupWindowBuilder(context)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setView(popView)
            .setFocusable(true)
            .setOutsideTouchable(true)
            .setOnDismissListener { adjustWindowAlpha(1f) }
            .create()
        popView.findViewById<ImageView>(R.id.cancel_image).setOnClickListener {
            pop_window.dismiss()
        }
        // Dismissing through the cancel image or an outside touch both run the dismiss listener,
        // so the dim is always undone.
        pop_window.showAtLocation(mActivity.window.decorView, Gravity.BOTTOM, 0, 0)
        adjustWindowAlpha(0.6f)
    }

    override fun onClick(v: View?) {
        if (!doubleTapCheck.canClick()) return
        // Assigned only in the loginTv and protocolRl branches; every other branch returns before
        // the shared trackClick call.
        val eventName: String
        when (v) {
            loginBackIv -> {
                normalLoginPresenter.returnToNormalLogin()
                return
            }
            loginCloseIv -> {
                normalLoginPresenter.onCancel()
                return
            }
            loginTv -> {
                // The split text is trimmed and null becomes an empty string; the same value goes
                // to tracking and the presenter.
                reportPhoneCodeClick(mobilePhoneEdt?.splitText?.trim()?.toString() ?: "")
                normalLoginPresenter.onGetVerificationCode(mobilePhoneEdt?.splitText?.trim()?.toString() ?: "")
                eventName = CLICK_SMS_EVENT
                // This tap is tracked twice: once here through HiUBT and once through UserUbtUtil
                // after the when.
                val event: ClickButtonEvent = ClickButtonEvent("usr", "user_login", "usr_click_sms")
                HiUBT.getInstance().track(event)
            }
            phoneEdtClearIv -> {
                normalLoginPresenter.resetInputState()
                return
            }
            login_ali_iv -> {
                normalLoginPresenter.onAliLoginClick()
                reportAlipayLoginClick()
                return
            }
            protocolRl -> {
                normalLoginPresenter.toggleProtocolCheck()
                eventName = PROTOCOL_EVENT
            }
            tv_login_problems -> {
                normalLoginPresenter.onLoginProblemsClick()
                return
            }
            else -> {
                return
            }
        }
        UserUbtUtil.trackClick(
            "usr",
            "user_login",
            eventName,
            null
        )
    }

    override fun setProtocolCheckIcon(iconId: Int) {
        // Looked up through view, so the call does nothing once the view is destroyed.
        view?.findViewById<ImageView>(R.id.protocolCheckIv)?.setImageResource(iconId)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Registered only on mobilePhoneEdt, so the focus state always refers to the phone field.
        normalLoginPresenter.onInputFocusChanged(hasFocus)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Resets the size before every edit; onTextChanged then sets the final size for the new
        // content.
        mobilePhoneEdt?.textSize = 16f
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        val str = mobilePhoneEdt?.splitText ?: ""
        // The button is enabled only at exactly 11 characters of splitText, e.g. a 7-character
        // entry leaves it disabled and a 12th character disables it again.
        loginTv?.isEnabled = str.length == 11

        phoneEdtClearIv?.visibility = if (str.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        mobilePhoneEdt?.textSize = if (str.isNotEmpty()) 20f else 16f
        // count is the number of characters just inserted, so a deletion passes 0.
        normalLoginPresenter.onInputChanged(count)
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun showSwipeCaptcha(
        bgBitmap: Bitmap,
        swipeBitmap: Bitmap,
        offsetY: Int
    ) {
        // The single lazy dialog is reused; the previous observer is removed first so only the
        // latest bitmaps and offset are bound.
        activity?.let {
            swipeObserver?.let { observer -> swipeCaptchaDialog.lifecycle.removeObserver(observer) }
            // An observer added to a lifecycle that is already started receives ON_START right
            // away, so a captcha shown while the dialog is open is rebound immediately; every
            // later ON_START rebinds it again.
            swipeCaptchaDialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    // 需要在 ON_START 之后调用
                    swipeCaptchaDialog.dialog?.let {
                        it.findViewById<SwipeCaptchaView>(R.id.swipeCaptchaView)?.run {
                            setBitmap(swipeBitmap, bgBitmap)
                            createCaptcha(offsetY)
                            // A finished slide sends its value to the presenter for verification,
                            // and the refresh control asks the presenter to send the code again.
                            setOnCaptchaCallback { captchaValue, _ ->
                                normalLoginPresenter.verifySwipeCaptcha(captchaValue)
                            }
                            setOnRefreshClickListener {
                                normalLoginPresenter.onSendCodeClick()
                            }
                        }
                    }
                }
            }.also { swipeObserver = it })
            // The isAdded check keeps a second show call from adding the same dialog fragment
            // twice.
            if (!swipeCaptchaDialog.isAdded) {
                swipeCaptchaDialog.show(it.supportFragmentManager)
            }
        }
    }

    override fun dismissSwipeCaptcha() {
        // Skipped when the dialog is not currently added.
        if (swipeCaptchaDialog.isAdded) {
            swipeCaptchaDialog.dismiss()
        }
    }

    // One dialog instance for the fragment's life, shared by showSwipeCaptcha, dismissSwipeCaptcha
    // and onSwipeCaptchaResult.
    private val swipeCaptchaDialog by lazy {
        SwipeCaptchaDialogFragment()
    }
    private var swipeObserver: LifecycleEventObserver? = null

    override fun onReset() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Notifies the presenter and the keyboard layout that the view is gone.
        normalLoginPresenter.onEmptyAction()
        inputMethodLayout.onDestroy()
    }

    override fun onKeyBoardStateChange(state: Int, keyboardHeight: Int, displayHeight: Int) {

        // Handling stops unless scrollView, agreementTv and moreTypeLl are all found in the
        // current view.
        view?.findViewById<View>(R.id.scrollView) ?: return
        val agreementView = view?.findViewById<View>(R.id.agreementTv) ?: return
        view?.findViewById<View>(R.id.moreTypeLl)?.let { moreTypeLl ->
            val location = IntArray(2)
            agreementView.getLocationInWindow(location)
            when (state) {
                -3 -> {
                    view?.findViewById<View>(R.id.moreTypeLl)?.visibility = View.GONE
                    // Distance by which the agreement text plus a 16dp margin extends below
                    // displayHeight, e.g. top 900, height 60, margin 48 and display 800 give 208,
                    // so the view scrolls by 208; a negative result becomes 0 and nothing scrolls.
                    scrollOffset =
                        location[1] + agreementView.height + DpUtils.dip2px(16F) - displayHeight
                    if (scrollOffset <= 0) {
                        scrollOffset = 0
                    }
                    if (scrollOffset > 0) {
                        view?.findViewById<ScrollView>(R.id.scrollView)?.scrollBy(0, scrollOffset)
                    }
                }
                -2 -> {
                    // State -2 scrolls back to the top, then shows moreTypeLl unless Alipay login
                    // is explicitly disabled.
                    view?.findViewById<ScrollView>(R.id.scrollView)?.scrollTo(0, 0)
                    if (moduleConfig?.useAliPayLogin == false) {
                        return
                    }
                    view?.findViewById<View>(R.id.moreTypeLl)?.visibility = View.VISIBLE

                }
                else -> {
                    // Any other state only shows moreTypeLl, again unless Alipay login is
                    // explicitly disabled.
                    if (moduleConfig?.useAliPayLogin == false) {
                        return
                    }
                    view?.findViewById<View>(R.id.moreTypeLl)?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onSwipeCaptchaResult(success: Boolean, message: String) {
        val dialog = swipeCaptchaDialog.dialog
        // Does nothing when the dialog or its captcha view is missing; a non-blank message is
        // shown even on success, and success sends the code again.
        val captchaView = dialog?.findViewById<SwipeCaptchaView>(R.id.swipeCaptchaView)
        if (captchaView != null) {
            if (message.isNotBlank()) {
                captchaView.showErrorView(message)
            }
            if (success) {
                normalLoginPresenter.onSendCodeClick()
            }
        }
    }

    override fun onSplitEditKey(v: View?, keyCode: Int, event: KeyEvent?) {
        // Only the key event is passed on; the view and key code are ignored.
        normalLoginPresenter.onKeyEvent(event)
    }

    private fun setBackIconVisible(isBackIconVisible: Boolean?) {
        // null leaves the icon unchanged, but the only caller passes Bundle.getBoolean, which
        // yields false for a missing key and so hides the icon.
        if (isBackIconVisible != null) view?.findViewById<ImageView>(R.id.loginBackIv)?.visibility =
            if (isBackIconVisible) View.VISIBLE else View.GONE
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        // Without arguments, neither the back icon nor the presenter state is changed.
        arguments?.let {
            val isBackIconVisible = it.getBoolean("isBackIconVisible")
            setBackIconVisible(isBackIconVisible)
            normalLoginPresenter.restoreState(it)
        }
        UserUbtUtil.trackPageShow(
            "usr",
            "user_login"
        )
    }

    override fun onFragmentHide() {
        super.onFragmentHide()
        UserUbtUtil.trackPageHide(
            "usr",
            "user_login"
        )
    }

    private val normalLoginPresenter: NormalLoginPresenter by lazy {
        // requireContext() throws if this is first read before the fragment is attached.
        NormalLoginPresenterImpl(requireContext(), this)
    }

    private val inputMethodLayout by lazy {
        // Built from activity, which is null when the fragment is not attached.
        InputMethodLayout(activity)
    }
}
