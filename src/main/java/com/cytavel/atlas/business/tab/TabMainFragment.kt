/*
 * Shows a TabLayout of business types built from the view model's tabs LiveData, and loads a
 * router-supplied fragment into the content container whenever a tab is selected. onViewCreated
 * attaches the tab listener, the view trace, the LiveData observers and the account observer, then
 * asks the view model for permissions. The tabState and locationReady observers drive location
 * start and loadEcoDriverTabs. A tab selection stores its business type in the view model, and the
 * selected tab's tag sets the bizScreen argument of the loaded fragment. An OK return from
 * settings or a successful login can reload the tabs.
 */
package com.cytavel.atlas.business.tab

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.cytavel.atlas.business.setting.SettingActivity
import com.cytavel.atlas.business.tab.model.TabItemModel
import com.cytavel.atlas.business.tab.ubt.TabMainFragmentUbt
import com.cytavel.atlas.business.tab.utils.ViewCompleteTrace
import com.cytavel.atlas.utils.PermissionCheckUtil
import com.cytavel.atlas.utils.applyBoldToTab
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.util.FragmentManagementUtil
import com.cytavel.majia.R
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter

open class TabMainFragment : BaseFragment(), IAccountService.Observer {

    /**
     * Caches the routed fragment in authFragment, so the router is asked again only while no
     * fragment has been stored. A thrown exception yields null, and the selection listener then
     * loads nothing.
     */
    fun getOrLoadAuthFragment(): BaseFragment? {
        var fragment = authFragment
        if (fragment == null) {
            try {
                fragment = HelloRouter.getService(BaseFragment::class.java, "driver_auth_fragment_main")
                authFragment = fragment
            } catch (e: java.lang.Exception) {
                fragment = null
            }
        }
        return fragment
    }

    val ubt by lazy { TabMainFragmentUbt() }
    var authFragment: BaseFragment? = null
    private var viewCompleteTrace: ViewCompleteTrace? = null

    /**
     * A custom factory is needed because the view model takes mActivity and ubt in its
     * constructor. The unchecked cast to T holds only because get is called with
     * TabMainActivityViewModel.
     */
    val viewModel: TabMainActivityViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return TabMainActivityViewModel(mActivity, ubt) as T
            }
        }).get(TabMainActivityViewModel::class.java)
    }
    /**
     * Can be null when the router has no account service, so every use below goes through a safe
     * call.
     */
    val accountService: IAccountService? by lazy { HelloRouter.getService(IAccountService::class.java) }

    /**
     * The callback puts the bizScreen arguments on the shown fragment. The current tab type is
     * passed along with the fragment class.
     */
    private fun loadFragment(fragmentClass: Class<out BaseFragment>, containerId: Int = R.id.contentContainerNew) {
        FragmentManagementUtil.showFragment(mActivity, childFragmentManager, containerId, fragmentClass, getSelectedTabType(), null, true) {
            applyBizScreenArgument(it)
        }
    }

    private fun applyBizScreenArgument(bundleFragment: Fragment?) {
        if (bundleFragment != null) {
            val argument = Bundle().apply {
                // For example, a selected tag equal to rideBusinessType gives tabCode202. Any
                // other tag gives tabCode201, including the "tab" fallback used when nothing is
                // selected.
                putString("bizScreen", if (getSelectedTabType() == TabMainActivityViewModel.rideBusinessType) TabMainActivityViewModel.tabCode202 else TabMainActivityViewModel.tabCode201)
            }
            bundleFragment.arguments = argument
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.tab_main_fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_SETTING) {
            // After settings returns OK, the driver tab is selected, and tabs are loaded only if
            // the view model holds no cached data.
            selectTab(TabMainActivityViewModel.BUSINESS_TYPE_DRIVER)
            if (!viewModel.hasCachedData()) viewModel.loadEcoDriverTabs()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        accountService?.unregisterObserver(this)
    }

    override fun onFragmentHide() {
        super.onFragmentHide()
        ubt.pageOut()
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        val intent = mActivity.intent
        intent?.apply {
            // The extra is removed once it is used, so later onFragmentShow calls don't force the
            // same tab again. A null value is passed on as an empty string.
            if (hasExtra("businessType")) {
                selectTab(getStringExtra("businessType") ?: "")
                removeExtra("businessType")
            }
        }

        viewModel.startLocationIfNeeded()
        ubt.pageView()
    }

    private fun selectTab(businessType: String) {
        view?.findViewById<TabLayout>(R.id.tabMainNew)?.apply {
            val index = viewModel.indexOfType(businessType)
            // If the index has no tab, getTabAt returns null and the selection stays unchanged.
            getTabAt(index)?.select()
        }
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
    }

    override fun onLoginCancel() {
    }

    override fun onLoginFailure() {
    }

    override fun onLoginSuccess() {
        // Skips the reload when the activity is gone or finishing. Tabs load only once the
        // permission check calls back.
        if (mActivity != null && !mActivity.isFinishing) {
            PermissionCheckUtil.checkPermissions(mActivity) {
                viewModel.loadEcoDriverTabs()
            }
        }
    }

    override fun onLogout() {
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is attached before the observers deliver tabs, so the tab that renderTabs
        // adds as selected passes through onTabSelected and loads its fragment.
        setupTabSelectedListener()
        initViewTrace()
        observeViewModel()
        viewModel.requestPermissions()
        bindSettingClick()
        viewCompleteTrace?.logTiming("onViewCreated start")
    }

    private fun bindSettingClick() {
        view?.findViewById<FrameLayout>(R.id.setting)?.setOnClickListener {
            mActivity?.apply {
                // Without cached data, a tap on settings starts login instead. Otherwise
                // SettingActivity opens for a result that onActivityResult handles.
                if (!viewModel.hasCachedData()) {
                    accountService?.startLogin(this)
                } else {
                    this@TabMainFragment.startActivityForResult(Intent(this, SettingActivity::class.java), REQUEST_SETTING)
                }
            }
            ubt.clickSetting()
        }
    }

    fun onTabPaused() {
    }

    open fun resetState() {
    }

    private fun initViewTrace() {
        view?.findViewById<TabLayout>(R.id.tabMainNew)?.let {
            viewCompleteTrace = ViewCompleteTrace(it, this, this)
        }
    }

    private fun observeViewModel() {
        // This registration pairs with the unregister call in onDestroyView. The LiveData
        // observers stop by themselves with viewLifecycleOwner.
        accountService?.registerObserver(this)
        with(viewModel) {
            tabState.observe(viewLifecycleOwner, Observer(::onTabStateChanged))
            locationReady.observe(viewLifecycleOwner, Observer(::onLocationReadyChanged))
            tabs.observe(viewLifecycleOwner, Observer(::renderTabs))
        }
    }

    private fun onLocationReadyChanged(isLocationReady: Boolean) {
        if (isLocationReady) {
            viewModel.loadEcoDriverTabs()
        }
    }

    /**
     * State 1 starts location, and tabs then load through onLocationReadyChanged. State 0 loads
     * tabs directly, and null or any other value does nothing.
     */
    private fun onTabStateChanged(state: Int?) {
        when (state) {
            1 -> viewModel.startLocation()
            0 -> viewModel.loadEcoDriverTabs()
        }
    }

    private fun setupTabSelectedListener() {
        view?.findViewById<TabLayout>(R.id.tabMainNew)?.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Only user-initiated selections are tracked
                if ((tab?.view as? View)?.isPressed == true) {
                    ubt.clickTab(tab.tag as? String)
                }
                tab?.applyBoldToTab(true)
                // The saved type is what renderTabs uses to pick the selected tab on the next
                // render.
                viewModel.saveBusinessType(tab?.tag as? String)
                // The class of the cached instance is handed over, not the instance itself.
                getOrLoadAuthFragment()?.apply {
                    loadFragment(this.javaClass)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.applyBoldToTab(false)
            }
        })
    }

    private fun getSelectedTabType(): String {
        // Returns "tab" when there is no view, no selected tab, or a tag that is not a String.
        return (view?.findViewById<TabLayout>(R.id.tabMainNew)?.getTabAt(view!!.findViewById<TabLayout>(R.id.tabMainNew).selectedTabPosition)?.tag as? String) ?: "tab"
    }

    private fun renderTabs(tabs: List<TabItemModel>) {
        view?.findViewById<TabLayout>(R.id.tabMainNew)?.removeAllTabs()
        // With only one tab, the hidden indicator drawable is used.
        view?.findViewById<TabLayout>(R.id.tabMainNew)?.setSelectedTabIndicator(if (tabs.size > 1) R.drawable.main_tab_indicator else R.drawable.main_tab_indicator_hinden)
        // For example, if the saved type matches the second model, the index is 1, so only that
        // tab is added as selected. If nothing matches, no tab is marked selected here.
        val indexOfType = viewModel.indexOfType(viewModel.savedBusinessType)
        for (i in tabs.indices) {
            tabs[i].let {
                view?.findViewById<TabLayout>(R.id.tabMainNew)?.apply {
                    addTab(
                        newTab()
                            .setTag(it.businessType)
                            .setText(it.tabName), i == indexOfType
                    )
                }
            }
        }
    }

    companion object {
        /**
         * This request code is matched in onActivityResult after SettingActivity returns.
         */
        const val REQUEST_SETTING = 1111
        fun newInstance(): TabMainFragment {
            // The fragment gets an empty arguments bundle, which applyBizScreenArgument later
            // replaces on the loaded child fragments, not on this one.
            val args = Bundle()

            val fragment = TabMainFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
