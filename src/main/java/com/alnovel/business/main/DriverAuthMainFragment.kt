/*
 * Shows the driver-auth H5 page in a child container. It uses either a Bifrost/mPaaS web view or
 * an older PhWebFragment, depending on an A/B switch and the offline and online URL interceptors.
 * getUrl builds the page URL from the fragment arguments and records it in authUrl. The page
 * reloads on show when the "url" argument changed and again on logout. Pause and resume are
 * forwarded to webDelegate once it is set.
 */
package com.alnovel.business.main

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cytavel.bifrost.manager.BifrostOfflineInterceptManager
import com.cytavel.bifrost.manager.BifrostOnlineInterceptManager
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.bifrost.services.IBifrostWebViewDelegate
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.phWeb.PhWebFragment
import com.cytavel.majia.R
import com.cytavel.platform.service.account.IAccountService
import com.alnovel.business.helper.DriverAuthH5Helper
import com.alnovel.business.main.vm.DriverAuthViewModel
import com.alnovel.business.utils.ABTestManager
import com.alnovel.business.utils.appendParams

/**
 * 司机端实名认证入口Fragment
 *
 */

class DriverAuthMainFragment : BaseFragment(), IAccountService.Observer {

    /**
     * Holds the URL most recently produced by getUrl; onFragmentShow compares the "url" argument
     * against it.
     */
    var authUrl: String? = null
    var webDelegate: IBifrostWebViewDelegate? = null
    private var webFragment: BaseFragment? = null
    /**
     * Mpass灰度开关
     *
     *
     */
    private val greySwitchMpass by lazy {
        //根据灰度开关状态来判断加载什么H5容器
        TextUtils.equals(
                ABTestManager.getAbTest(requireContext(), "", "").versionID,
                ""
        )
    }

    /**
     * The factory builds the view model with the fragment's context. Because it is lazy, the first
     * access has to happen while the fragment is attached.
     */
    val viewModel: DriverAuthViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return DriverAuthViewModel(requireContext()) as T
            }
        }).get(DriverAuthViewModel::class.java)
    }

    override fun getContentViewId(): Int = R.layout.driver_auth_main_fragment

    val accountService: IAccountService? by lazy {
        providerService(IAccountService::class.java)
    }


    companion object {
        /**
         * newInstance sets no "url" argument, so getUrl falls back to building the default audit
         * URL.
         */
        fun newInstance(bizScreen: String, containerType: Int = 0): DriverAuthMainFragment {
            val args = Bundle()
            args.putString("bizScreen", bizScreen)
            args.putInt("containerType", containerType)
            val fragment = DriverAuthMainFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accountService?.registerObserver(this)
        // The old container is used only when the switch is on and neither interceptor claims the
        // URL. A switch that is off, or either interceptor returning true, leads to loadMpaas.
        // Each getUrl call here rebuilds the URL and reassigns authUrl.
        if (greySwitchMpass) {
            // 离线包与在线拦截均未命中时，使用旧的H5容器
            if (!BifrostOfflineInterceptManager.interceptUrl(requireContext(), getUrl(), null, null, null)) {
                if (!BifrostOnlineInterceptManager.interceptUrl(requireContext(), getUrl())) {
                    initH5ContainerOld()
                    return
                }
            }
        }
        loadMpaas()
    }


    private fun initObserver() {

    }

    private fun initH5ContainerOld() {
        // The PhWebFragment replaces whatever R.id.container holds. commitAllowingStateLoss
        // schedules the change rather than running it immediately.
        webFragment = PhWebFragment().also { webFragment ->
            webFragment.arguments = Bundle().also {
                it.putBoolean("showTopbar", false)
                it.putString("url", getUrl())
            }

            childFragmentManager.beginTransaction().also {
                it.replace(R.id.container, webFragment)
                it.commitAllowingStateLoss()
            }

        }
    }

    private fun loadMpaas() {
        val biFrostService = BiFrostServiceManager.getBiFrostService()
        // The callback swaps the container's children for the delegate's content view. webDelegate
        // is only set once this callback fires, so until then reLoadUrl falls through to its other
        // branches.
        biFrostService.openH5Async(mActivity, getUrl(), null, null, {
            //幅高填充父容器
            it.contentView?.let { view ->
                this@DriverAuthMainFragment.view?.findViewById<FrameLayout>(R.id.container)
                        ?.removeAllViews()
                this@DriverAuthMainFragment.view?.findViewById<FrameLayout>(R.id.container)
                        ?.addView(view)
            }
            webDelegate = it
        }, { })
    }

    override fun onFragmentHide() {
        super.onFragmentHide()
        // The web view is paused when the fragment is hidden and resumed in onFragmentShow.
        webDelegate?.onPaused()
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        arguments?.getString("url")?.let {
            // A reload happens only for a non-empty "url" argument that differs from the last URL
            // built.
            if (it.isNotEmpty() && this.authUrl != it) {
                reLoadUrl()
            }
        }
        webDelegate?.onResumed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        accountService?.unregisterObserver(this)
    }

    /**
     * 需要重新加载url
     */
    fun reLoadUrl() {
        // reLoadUrl prefers the mPaaS delegate, then the old web fragment, and otherwise creates
        // the old container. The cast holds because webFragment is only ever assigned a
        // PhWebFragment.
        if (webDelegate != null) {
            webDelegate?.loadUrl(getUrl())
        } else if (webFragment != null) {
            (webFragment as PhWebFragment).webView?.loadUrl(getUrl())
        } else {
            initH5ContainerOld()
        }
    }

    /**
     * 获取H5Url（拼接参数）
     */
    fun getUrl(): String {
        // A non-empty "url" argument wins. The also block assigns authUrl even when the value is
        // null, and a null value then triggers run. Example: with no url, bizScreen "301" and
        // entranceType "2", the pairs bizScene=301 and entranceType=2 are added to the "v2/audit"
        // URL through appendParams. A missing bizScreen becomes "201".
        arguments?.getString("url")?.takeIf {
            it.isNotEmpty()
        }.also {
            authUrl = it
        }
        ?: run {
            val url = DriverAuthH5Helper.buildUrl("v2/audit")
            val bizScene = arguments?.getString("bizScreen", "201") ?: "201"
            val list = arrayListOf("bizScene" to bizScene)
            arguments?.getString("entranceType")?.let {
                list.add("entranceType" to it)
            }
            authUrl = url.appendParams(list)
        }
        // Both branches assign a non-null authUrl before this point.
        return authUrl!!
    }

    override fun onLoginSuccess() {

    }

    override fun onLoginCancel() {

    }

    override fun onLoginFailure() {
    }

    /**
     * Logging out reloads the page so it reflects the new account state.
     */
    override fun onLogout() {
        reLoadUrl()
    }

}
