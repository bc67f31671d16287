/*
 * Shows a one-tap login screen: the cached phone number, a login button, a switch-number link,
 * optional Alipay and login-problem entries, and a tappable carrier agreement line. Each tap is
 * passed to a lazily built presenter, which answers through the View methods to swap the protocol
 * check icon, enable the login button, open the login-problems popup or finish the activity.
 * During setup, once the SDK has finished initialising, the security phone is refreshed in the
 * background and the shown number is reread from shared preferences. The presenter receives its
 * login callback in onAttach and drops the view in onDestroyView.
 */
package com.cytavel.userbundle.business.login.quicklogin

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.mobtechauth.utils.MobTechAuthUtil
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.sdkInitComplete.SdkinitCompleteImp
import com.cytavel.user.service.actions.model.UserModuleInitConfig
import com.cytavel.userbundle.business.login.accountexception.loginProblems.adapter.LoginProblemListAdapter
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo
import com.cytavel.userbundle.business.login.quicklogin.presenter.IUpdateSecurityPhoneComplete
import com.cytavel.userbundle.business.login.quicklogin.presenter.QuickLoginPresenter
import com.cytavel.userbundle.business.login.quicklogin.presenter.QuickLoginPresenterImpl
import com.cytavel.userbundle.utils.ApplicationInstance
import com.cytavel.userbundle.utils.UserModuleConfigInstance

class QuickLoginFragment : BaseFragment(), View.OnClickListener, QuickLoginPresenter.View {
    /**
     * Built lazily because requireContext() fails before attach; onAttach is the first caller, and
     * by then the host context is present.
     */
    private val presenter = lazy { QuickLoginPresenterImpl(requireContext(), this) }
    /**
     * Throttles onClick: when canClick() returns false the tap is ignored before any branch runs.
     */
    private val tapCheck = DoubleTapCheck()
    /**
     * Filled in by setupAgreementText; while it is null, no agreement text is built and
     * onOneClickLogin receives null as the operator.
     */
    private var operatorType: String? = null
    /**
     * Copy of the module config read in setupViews; a null config keeps both the login-problems
     * entry and the Alipay entry visible.
     */
    private var initConfig: UserModuleInitConfig? = null

    override fun getContentViewId(): Int {
        return R.layout.user_view_quick_login_type
    }

    /**
     * Gives the presenter to the base fragment; getPresenter() forces the lazy value if onAttach
     * has not already done so.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        setPresenter(getPresenter())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Uses the context onAttach receives, so the presenter gets its login callback before any
        // view exists.
        getPresenter().attachLoginCallback(context)
    }

    /**
     * @param alpha 0（透明）~ 1（不透明）
     */
    private fun setWindowAlpha(alpha: Float) {
        // The window attributes are read, changed and then assigned back, because changing the
        // read copy alone does not reach the window; FLAG_DIM_BEHIND is added on every call and is
        // never cleared here.
        val lp = mActivity.window.attributes
        lp.alpha = alpha
        mActivity.window.attributes = lp
        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun getPresenter(): QuickLoginPresenter = presenter.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setBackIconVisible(visible: Boolean?) {
        // A null argument leaves the icon as it is.
        visible?.let {
            view?.findViewById<ImageView>(R.id.loginBackIv)?.visibility =
                if (it) View.VISIBLE else View.GONE
        }
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        arguments?.let {
            // getBoolean returns false when the key is missing, so the back icon stays hidden
            // unless the caller passes true; the presenter rereads the arguments each time the
            // fragment is shown.
            setBackIconVisible(it.getBoolean("isBackIconVisible"))
            getPresenter().readBundleArgs(it)
        }
        // Paired with the PageViewOutEvent in onFragmentHide for the same page.
        HiUBT.getInstance().track(PageViewEvent("usr", "usr_onecheck"))
    }

    override fun onFragmentHide() {
        super.onFragmentHide()
        HiUBT.getInstance().track(PageViewOutEvent("usr", "usr_onecheck"))
    }

    /**
     * 重置
     */
    fun reset() {

    }

    //初始化View
    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.loginTv).text = getText(R.string.login_quick_login_submit)
        // Every clickable view uses this fragment as its listener, and onClick tells them apart by
        // comparing views.
        requireView().findViewById<TextView>(R.id.loginTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.changeLoginTypeTv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.loginCloseIv)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.login_ali_iv).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.protocolRl).setOnClickListener(this)
        val config = UserModuleConfigInstance.getConfig()
        initConfig = config
        // Comparing with == false means only an explicit false hides the entry; for example, a
        // null config gives null == false, which is false, so the entry stays.
        if (config?.useLoginProblemView == false) {
            requireView().findViewById<TextView>(R.id.tv_login_problems)?.visibility = View.GONE
        }

        // The same nullable test decides the Alipay row, and the expose event is sent only when
        // the row is kept.
        if (initConfig?.useAliPayLogin == false) {
            requireView().findViewById<View>(R.id.moreTypeLl)?.visibility = View.GONE
        } else {
            reportAlipayExpose()
        }
        requireView().findViewById<TextView>(R.id.tv_login_problems)?.setOnClickListener(this)
        // Before SDK init completes there is no refresh and no prefetch report; only the number
        // already stored in preferences is shown.
        if (SdkinitCompleteImp.isInitComplete()) {
            reportPrefetchNumber()
            UserQuickLoginManager.updateSecurityPhone(context, object : IUpdateSecurityPhoneComplete {
                override fun onSuccess() {
                    report(null, null, "true")
                    context?.let { context ->
                        val phone = SPHandle.getInstance(context, "sp_user_login_quick_login")
                        .getString("user_login_quick_login_phone")
                        // The callback can arrive after the view is gone, and the nullable lookups
                        // then do nothing; the text is written only when the stored number differs
                        // from the one shown.
                        if (view?.findViewById<TextView>(R.id.quickLoginPhoneTv)?.text != phone) {
                            view?.findViewById<TextView>(R.id.quickLoginPhoneTv)?.text = phone
                        }
                    }
                }

                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    report(errorCode, errorMsg, "false")
                }

            })
        }
        // Shows the stored number at once; a later onSuccess replaces it if the refresh saved a
        // different one.
        requireView().findViewById<TextView>(R.id.quickLoginPhoneTv).text =
            SPHandle.getInstance(context, "sp_user_login_quick_login").getString("user_login_quick_login_phone")
        setupAgreementText()
        reportSwitchNumbers()
        // Reports whatever number the preferences hold at this moment, which may be null.
        reportOneClickLogin(
            SPHandle.getInstance(
                context,
                "sp_user_login_quick_login"
            ).getString("user_login_quick_login_phone")
        )
    }

    private fun setupAgreementText() {
        val context = requireView().findViewById<TextView>(R.id.agreementTv).context
        // The carrier type decides the protocol wording; when it is null the agreement TextView
        // keeps its layout text.
        operatorType = MobTechAuthUtil.getQuickLoginPlatformOperatorType(context)
        operatorType?.let {
            // Builds, in order: grey lead-in, the carrier protocol name (opens
            // showProtocolStatus), the legal-items hint (opens openProtocolDetail), then the grey
            // closing text.
            val text = SpannableStringUtil.getBuilder(getText(R.string.login_quick_login_agreement_first_text))
                .setForegroundColor(
                    ContextCompat.getColor(
                        requireView().findViewById<TextView>(R.id.agreementTv).context,
                        R.color.user_color_879099
                    )
                )
                .append(getPresenter().getProtocolText(it))
                .setClickSpan(object : CommonClickSpan(this@QuickLoginFragment.context, R.color.tab_color_text_select) {
                    override fun onClick(widget: View) {
                        // These spans are built only inside the non-null branch above, and nothing
                        // else in this class assigns operatorType.
                        getPresenter().showProtocolStatus(operatorType!!)
                    }
                })
                .append(getText(R.string.login_legal_items_hint))
                .setClickSpan(object : CommonClickSpan(this@QuickLoginFragment.context, R.color.tab_color_text_select) {
                    override fun onClick(widget: View) {
                        getPresenter().openProtocolDetail()
                    }
                })
                .append(getText(R.string.login_quick_login_agreement_end_text))
                .setForegroundColor(
                    ContextCompat.getColor(
                        requireView().findViewById<TextView>(R.id.agreementTv).context,
                        R.color.user_color_879099
                    )
                )
                .create()
            requireView().findViewById<TextView>(R.id.agreementTv)?.apply {
                // A link movement method is needed for the clickable spans to get taps; the
                // transparent highlight hides the press colour.
                movementMethod = CustomLinkMovementMethod.getInstance()
                this.text = text
                highlightColor = ContextCompat.getColor(this.context, android.R.color.transparent)
            }
        }
    }

    /**
     * Sends the number-prefetch exposure; the Operator field is added only when the SDK type is
     * known.
     */
    private fun reportPrefetchNumber() {
        context?.let {
            val type = MobTechAuthUtil.getQuickLoginPlatformSdkType(it)
            val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
            val event = ExposeEvent("usr", "usr_onecheck", "usr_Prefetch_number", "usr_Prefetch_number", 1)
            event.putBusinessInfo("systemcode", "62")
            event.putBusinessInfo("clientId", clientId)
            if (type != null) {
                event.putBusinessInfo("Operator", type)
            }

            HiUBT.getInstance().track(event)
        }
    }

    /**
     * Exposure for the one-click login button; phoneNumber is sent as given, so it may be null.
     */
    private fun reportOneClickLogin(phone: String?) {
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val event = ExposeEvent("usr", "usr_onecheck", "usr_One_click_login", "usr_One_click_login", 1)
        event.putBusinessInfo("phoneNumber", phone)
        event.putBusinessInfo("systemcode", "62")
        event.putBusinessInfo("clientId", clientId)
        HiUBT.getInstance().track(event)

    }

    private fun reportSwitchNumbers() {
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val event = ExposeEvent("usr", "usr_onecheck", "usr_Switch_numbers", "usr_Switch_numbers", 1)
        event.putBusinessInfo("systemcode", "62")
        event.putBusinessInfo("clientId", clientId)
        HiUBT.getInstance().track(event)
    }

    /**
     * Logged under page "user_login", not "usr_onecheck" as the other exposures here are.
     */
    private fun reportAlipayExpose() {
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val event = ExposeEvent("usr", "user_login", "usr_click_alipay", "usr_click_alipay", 1)
        event.putBusinessInfo("systemcode", "62")
        event.putBusinessInfo("clientId", clientId)
        HiUBT.getInstance().track(event)
    }

    /**
     * Called from onClick right after the presenter handles the Alipay tap.
     */
    fun reportAlipayClick() {
        val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
        val event = ClickButtonEvent("usr", "user_login", "usr_click_alipay")
        event.putBusinessInfo("systemcode", "62")
        event.putBusinessInfo("clientId", clientId)
        HiUBT.getInstance().track(event)
    }

    /**
     * Adds each nullable field only when it is present, while clientId and systemcode are always
     * sent; for example, the success path calls report(null, null, "true") and sends Operator (if
     * known), result=true, clientId and systemcode.
     */
    private fun report(failureReasonCode: String?, failureReason: String?, result: String?) {
        context?.let {
            val type = MobTechAuthUtil.getQuickLoginPlatformSdkType(it)
            val clientId = ClientIdUtils.getClientId(ApplicationInstance.getApplication())
            val event = ExposeEvent("usr", "usr_onecheck", "usr_Prefetch_result", "usr_Prefetch_result", 1)
            if (failureReasonCode != null) {
                event.putBusinessInfo("failureReasonCode", failureReasonCode)
            }
            if (failureReason != null) {
                event.putBusinessInfo("failureReason", failureReason)
            }
            if (type != null) {
                event.putBusinessInfo("Operator", type)
            }
            if (result != null) {
                event.putBusinessInfo("result", result)
            }
            event.putBusinessInfo("clientId", clientId)
            event.putBusinessInfo("systemcode", "62")
            HiUBT.getInstance().track(event)
        }
    }

    override fun onClick(v: View) {
        if (!tapCheck.canClick()) return
        // Compares the tapped view with each lookup; once the fragment view is null every lookup
        // is null, so no branch matches a non-null v.
        when (v) {
            view?.findViewById<View>(R.id.changeLoginTypeTv) -> {
                getPresenter().onSwitchNumber()
            }
            view?.findViewById<View>(R.id.loginCloseIv) -> {
                getPresenter().onDismiss()
            }
            view?.findViewById<View>(R.id.loginTv) -> {
                // Sends the number currently shown on screen, not the value read from preferences.
                getPresenter().onOneClickLogin(
                    requireView().findViewById<TextView>(R.id.quickLoginPhoneTv).text.toString(),
                    operatorType
                )
            }
            view?.findViewById<View>(R.id.login_ali_iv) -> {
                getPresenter().onAliLoginClick()
                reportAlipayClick()
            }
            view?.findViewById<View>(R.id.protocolRl) -> {
                getPresenter().toggleProtocol()
            }
            view?.findViewById<View>(R.id.tv_login_problems) -> {
                getPresenter().onLoginProblems()
            }
        }
    }

    override fun setProtocolCheckIcon(resId: Int) {
        view?.findViewById<ImageView>(R.id.protocolCheckIv)?.setImageResource(resId)
    }

    override fun showLoginProblems(loginProblems: MutableList<ProblemInfo>) {
        // Inflated with no parent, so the popup layout takes its size from setSize below; if
        // context is null the adapter is null and the list stays empty.
        val view = LayoutInflater.from(context).inflate(R.layout.login_problem_list_pop, null);
        val loginProblemAdapter = context?.let { LoginProblemListAdapter(it, loginProblems) };
        view.findViewById<ListView>(R.id.problem_lv).adapter = loginProblemAdapter;
        val window: EasyBikePopWindow = EasyBikePopWindow.PopupWindowBuilder(context)
            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setView(view).setFocusable(true)
            .setOutsideTouchable(true)
            .setOnDismissListener(EasyBikePopWindow.OnDismissListener {
                // Dismissing by cancel button, outside touch or back restores the full opacity set
                // below.
                setWindowAlpha(1.0f)
            })
            .create();
        view.findViewById<ImageView>(R.id.cancel_image).setOnClickListener { window.dismiss() }
        window.showAtLocation(
            mActivity.window.decorView, Gravity.BOTTOM, 0, 0
        )
        // Dims the activity window after the popup is shown; the dismiss listener sets it back to
        // 1.0.
        setWindowAlpha(0.6f);
    }

    override fun setLoginButtonEnabled(enabled: Boolean) {
        // requireView() throws if the presenter calls this after the view is destroyed.
        requireView().findViewById<TextView>(R.id.loginTv).isEnabled = enabled
    }

    override fun finish() {
        mActivity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown so the presenter stops calling into a view that is gone.
        getPresenter().releaseView()
    }

}
