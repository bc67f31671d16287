/*
 * A login fragment that passes taps to AlLoginPresenterImpl and shows what the presenter asks for
 * through the AlLoginPresenterI.View callbacks. Clicks first pass a DoubleTapCheck gate, then are
 * routed by matching the clicked view against the synthetic view properties. The presenter is
 * created lazily, gets the host context in onAttach, reads the fragment arguments on each show and
 * is released in onDestroyView. Showing and hiding the fragment report page enter and exit events
 * with the client id. The login-problem list opens as a bottom popup that dims the host window
 * until it is dismissed.
 */
package com.cytavel.userbundle.business.login.allogin

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.dialog.EasyBikePopWindow
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.bundlelibrary.util.spannablestring.CommonClickSpan
import com.cytavel.bundlelibrary.util.spannablestring.CustomLinkMovementMethod
import com.cytavel.bundlelibrary.util.spannablestring.SpannableStringUtil
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.user.service.actions.model.UserModuleInitConfig
import com.cytavel.userbundle.business.login.accountexception.loginProblems.adapter.LoginProblemListAdapter
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo
import com.cytavel.userbundle.business.login.allogin.presenter.AlLoginPresenterI
import com.cytavel.userbundle.business.login.allogin.presenter.AlLoginPresenterImpl
import com.cytavel.userbundle.utils.UserModuleConfigInstance
import kotlinx.android.synthetic.main.login_problem_list_pop.view.*
import kotlinx.android.synthetic.main.user_view_al_login_type.*

class AlLoginFragment:BaseFragment(), View.OnClickListener, AlLoginPresenterI.View {

    // Lazy creation defers requireContext to the first use; that is in onAttach after
    // super.onAttach, when a context is attached.
    private val presenter by lazy { AlLoginPresenterImpl(requireContext(), this) }
    // One checker serves every clickable view, so a quick second tap on any of them is dropped.
    private val tapCheck = DoubleTapCheck()
    private var config: UserModuleInitConfig? = null

    override fun getContentViewId(): Int {
        return R.layout.user_view_al_login_type
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        setPresenter(presenter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        al_login_tv?.text = resources.getText(R.string.login_al_login_submit)
        al_login_bt_ll?.setOnClickListener(this)
        loginCloseIv?.setOnClickListener(this)
        login_normal_iv?.setOnClickListener(this)
        al_protocol_rl?.setOnClickListener(this)
        config = UserModuleConfigInstance.get()
        // Only an explicit false hides the entry; a null config keeps it visible.
        if (config?.useLoginProblemView == false){
            tv_al_login_problems?.visibility = View.GONE
        }
        // The listener is set even when the view is gone; a gone view receives no taps.
        tv_al_login_problems?.setOnClickListener(this)
        initAgreementText()
    }

    /**
     * 初始化已阅读并同意XXXX
     */
    private fun initAgreementText(){
        // Segments are appended in order, and the legal-items segment gets a click span that opens
        // the protocol link from config.
        val spannableStringBuilder = SpannableStringUtil.getBuilder(resources.getText(R.string.tishi_info_01))
            .setForegroundColor(ContextCompat.getColor(al_agreement_tv.context, R.color.user_color_879099))
            .append(resources.getText(R.string.login_legal_items_hint))
            .setClickSpan(object : CommonClickSpan(context, R.color.tab_color_text_select) {
                override fun onClick(widget: View) {
                    presenter.openProtocolPage(config?.loginProtocolLink)
                }
            })
            .setForegroundColor(ContextCompat.getColor(al_agreement_tv.context, R.color.user_color_879099))
            .create()
        // The movement method lets the click span receive taps; the transparent highlight avoids a
        // colored block when the text is pressed.
        al_agreement_tv?.movementMethod = CustomLinkMovementMethod.getInstance()
        al_agreement_tv?.text = spannableStringBuilder
        al_agreement_tv?.highlightColor = ContextCompat.getColor(al_agreement_tv.context,android.R.color.transparent)
    }

    override fun onClick(v: View?) {
        if (!tapCheck.isValidClick()){
            return
        }
        v ?: return
        // The clicked view is compared with views looked up in this fragment's layout; any other
        // view is ignored.
        when (v) {
            al_login_bt_ll -> {
                presenter.onLoginClick()
            }
            loginCloseIv -> {
                presenter.loginWithOther()
            }
            al_protocol_rl -> {
                presenter.toggleProtocolCheck()
            }
            login_normal_iv -> {
                presenter.normalLogin()
            }
            tv_al_login_problems -> {
                presenter.loadLoginProblems()
            }
        }
    }

    override fun setProtocolIcon(resId: Int) {
        al_protocol_check_iv?.setImageResource(resId)
    }

    /**
     * @param loginProblems 登录问题列表
     */
    override fun showLoginProblems(loginProblems: List<ProblemInfo>) {
        // Inflated without a parent, so the root's layout params are dropped; the builder sets the
        // popup size instead.
        val contentView = LayoutInflater.from(context).inflate(R.layout.login_problem_list_pop, null)
        // With no context the list gets no adapter.
        contentView.problem_lv.adapter = context?.let { LoginProblemListAdapter(it,loginProblems) }
        val popWindow =
        EasyBikePopWindow.PopupWindowBuilder(context)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(contentView)
            .setFocusable(true)
            .setOutsideTouchable(true)
            .setOnDismissListener { restoreWindowAlpha() }
                .create()
        contentView.cancel_image.setOnClickListener {
            dismissPopup(popWindow,it)
        }
        // Anchored to the bottom of the host's decor view with no offset.
        popWindow.showAtLocation(
            mActivity.window.decorView, Gravity.BOTTOM,
            0, 0
        )
        // Dimming happens after the popup shows. Closing by the cancel icon, an outside touch or
        // losing focus goes through the dismiss listener, which restores alpha 1.0.
        setWindowAlpha(0.6f)
    }

    /**
     * 设置窗口透明度
     */
    private fun setWindowAlpha(alpha: Float) {
        val windowLayoutParams = mActivity.window.attributes
        windowLayoutParams.alpha = alpha
        // Assigning the attributes back is what makes the window apply the new alpha.
        mActivity.window.attributes = windowLayoutParams
        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun dismissPopup(popWindow: EasyBikePopWindow, view: View) {
        popWindow.dismiss()
    }

    private fun restoreWindowAlpha() {
        setWindowAlpha(1.0f)
    }

    override fun finish() {
        // Closes the host activity, not just this fragment.
        mActivity?.finish()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hands the host context to the presenter; this is also the first access, so it creates
        // the lazy presenter.
        presenter.setLoginCallback(context)
    }

    override fun onFragmentHide() {
        super.onFragmentHide()
        reportPageExit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter holds this fragment as its view, so it is released when the view is
        // destroyed.
        presenter.releaseView()
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        reportPageEnter()
        // Without arguments, the back icon and presenter setup are skipped, but the page-enter
        // event is still reported.
        val bundle = arguments ?: return
        // A missing key reads as false and hides the back icon.
        setBackIconVisible(bundle.getBoolean("isBackIconVisible"))
        presenter.readArguments(bundle)
    }

    private fun reportPageEnter() {
        context?.let {
            val clientId = ClientIdUtils.getClientId(it)
            // Enter and exit events use the same module and page names, so they can be paired.
            val pageViewEvent = PageViewEvent("usr", "usr_Alipay_Login_Page")
            pageViewEvent.putBusinessInfo("clientId", clientId)
            HiUBT.getInstance().track(pageViewEvent)
        }
    }

    private fun reportPageExit() {
        context?.let {
            val clientId = ClientIdUtils.getClientId(it)
            val pageViewEvent = PageViewOutEvent("usr", "usr_Alipay_Login_Page")
            pageViewEvent.putBusinessInfo("clientId", clientId)
            HiUBT.getInstance().track(pageViewEvent)
        }
    }

    private fun setBackIconVisible(isVisible: Boolean?) {
        // The value comes from getBoolean and is never null here, so the guard does not change the
        // result.
        isVisible ?: return
        loginBackIv?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

}
