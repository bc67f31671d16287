/*
 * Builds a coupon screen that turns tab items from a ViewModel into tabs, ViewPager pages and a
 * three-column jump menu, with a row of bottom action buttons and sort and filter toggles for the
 * page on show. bindViewModel observes two LiveData streams. Tab items feed pagerAdapter,
 * setupTabs and setupBizMenu. Bottom-button items feed showBottomButtons, which falls back to a
 * fixed default set when the list is null or empty. Tab and page selection follow each other both
 * ways, and tabSelectionFromUser marks programmatic selections so that only tab changes made by
 * the user are reported through NewCouponHelper. The sort and filter toggles keep at most one code
 * each in sortCodes and filterCodes and push them to the current page; every page change, and
 * every show of the fragment, clears them through resetFilterState.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.fragment

import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.tabs.TabLayout
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.business.view.NoDoubleClickListener
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.router.utils.HelloUriParamsUtils
import com.cytavel.userbundle.business.coupon.mycoupon.adapter.BizMenuAdapter
import com.cytavel.userbundle.business.coupon.mycoupon.adapter.NewCouponFragmentAdapter
import com.cytavel.userbundle.business.coupon.mycoupon.helper.NewCouponHelper
import com.cytavel.userbundle.business.coupon.mycoupon.model.CouponTabModel
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponBottomButtonItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.business.coupon.mycoupon.queryenum.FilterTypeEnum
import com.cytavel.userbundle.business.coupon.mycoupon.queryenum.SortTypeEnum
import com.cytavel.userbundle.business.coupon.mycoupon.utils.SpacesItemDecoration
import com.cytavel.userbundle.business.coupon.mycoupon.view.CouponBottomItemView
import com.cytavel.userbundle.business.exchange.presenter.ExchangeCardPresenter
import com.cytavel.userbundle.utils.UserEnvironmentHelper

/**
 * Implements the exchange-card presenter callback and view, but its onExchangeSuccess override has
 * an empty body.
 */
class NewCouponFragment : BaseFragment(), ExchangeCardPresenter.ExchangeCardPresenterCallback, ExchangeCardPresenter.View {

    companion object {

        /**
         * Intent keys. valid is read as a boolean that defaults to true and is handed to the pager
         * adapter. bikeType and tabType are read as ints by getBikeTypeFromIntent, and bikeType is
         * also looked up as a URI query parameter.
         */
        private const val VALID_KEY = "valid"
        private const val BIKE_TYPE_KEY = "bikeType"
        private const val TAB_TYPE_KEY = "tabType"

        //商务icon图标
        private const val BUSINESS_ICON_URL = "https://static.cdn.example/icon_new_coupon_business.png"

        //筛选icon图标
        private const val FILTER_ICON_URL = "https://static.cdn.example/filter_icon.png"
    }

    /**
     * Three-column grid that lists every tab item so the user can jump to a tab; setupBizMenu
     * fills it once tab items arrive.
     */
    private var bizMenuRecyclerView: RecyclerView? = null
    private var bizMenuAdapter: BizMenuAdapter? = null

    /**
     * Nullable, but only ever checked with == true, so null counts as false. It is set to false
     * around programmatic tab selections so that onTabSelected skips the analytics report, then
     * set back to true.
     */
    private var tabSelectionFromUser: Boolean? = true//是否用户手动切换的标签
    /**
     * Captured in onFragmentHide and restored in onFragmentShow; it is null only when viewPager
     * was null at hide time, and then the restore is skipped.
     */
    private var savedPageIndex: Int? = 0//保存的标签页下标

    /**
     * Local copy of the latest non-empty tab list. Its indices are shared by the tabs, the pager
     * pages and the jump menu, so a tab position, a page index and a menu position all point at
     * the same item.
     */
    private val couponTabItems = mutableListOf<CouponTabItem>()

    //卡券名称，默认为全部券
    private var allTabName = "全部券"

    //---- UI ----
    //底部按钮
    private var bottomLayout: LinearLayout? = null

    //更多商务按钮
    private var moreBizLayout: LinearLayout? = null

    //标签容器
    private var viewTabLayout: FrameLayout? = null

    //更多商务Icon
    private var moreBizIcon: ImageView? = null

    //筛选按钮
    private var filterLayout: LinearLayout? = null

    //最近获得
    private var lastGetCouponTv: TextView? = null

    //即将到期
    private var comingCouponTv: TextView? = null

    //免费券
    private var freeCouponTv: TextView? = null

    //补差价券
    private var buyCouponTv: TextView? = null

    //筛选icon
    private var filterIcon: ImageView? = null

    //排序选中集合
    private var sortCodes: MutableList<String>? = null

    //过滤选中集合
    private var filterCodes: MutableList<String>? = null

    //"最近获得"是否选中
    private var grantTimeSortSelected: Boolean = false

    //"即将到期"是否选中
    private var expireTimeSortSelected: Boolean = false

    //"免费券"是否选中
    private var freeCouponSelected: Boolean = false

    //"补差价券"是否选中
    private var buyCouponSelected: Boolean = false

    // 筛选布局
    private var filterViewLayout: LinearLayout? = null

    // 商务布局
    private var bizViewLayout: LinearLayout? = null

    // 筛选布局的白色点击区域，防止点击穿透
    private var filterWhiteLayout: LinearLayout? = null

    // 商务的白色点击区域，防止点击穿透
    private var bizWhiteViewLayout: LinearLayout? = null

    // 商务列表遮罩
    private var bizNewCover: TextView? = null

    // 商务列表关闭按钮
    private var bizNewCrossCancel: ImageView? = null

    //顶部标题栏返回按钮
    private var topBarBackIv: ImageView? = null

    //标签页切换
    private var tabLayout: TabLayout? = null
    //内容切换
    private var viewPager: ViewPager? = null

    //底部按钮数据
    private var couponTabModel: CouponTabModel? = null
    /**
     * Created in initView only when mActivity is non-null; while it is null, setData and
     * refreshCurrentPage do nothing through the safe calls.
     */
    private var pagerAdapter: NewCouponFragmentAdapter? = null

    override fun refreshView() {

    }

    override fun getContentViewId(): Int = R.layout.fragment_new_coupon

    /**
     * Looks up views and wires every listener but loads no data; the LiveData observers in
     * bindViewModel fill the tabs, the menu and the bottom buttons later.
     */
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        //---- 绑定UI ----
        //底部按钮
        bottomLayout = rootView?.findViewById(R.id.bottomLinearLayout)

        //更多商务按钮
        moreBizLayout = rootView?.findViewById(R.id.newCouponMoreBizLL)

        //更多商务Icon
        moreBizIcon = rootView?.findViewById(R.id.newCouponMoreBizIv)

        //筛选按钮
        filterLayout = rootView?.findViewById(R.id.filterLayout)

        //商务布局
        bizViewLayout = rootView?.findViewById(R.id.bizViewLayout)

        //筛选布局
        filterViewLayout = rootView?.findViewById(R.id.filterViewLayout)

        //最近获得
        lastGetCouponTv = rootView?.findViewById(R.id.lastGetCouponTv)

        //即将到期
        comingCouponTv = rootView?.findViewById(R.id.comingCouponTv)

        filterIcon = rootView?.findViewById(R.id.filterIv)

        // 商务白色区域
        bizWhiteViewLayout = rootView?.findViewById(R.id.bizWhiteViewLayout)
        // The empty listener makes the white area consume taps, so they don't fall through to the
        // cover behind it, whose listener closes the panel.
        bizWhiteViewLayout?.setOnClickListener { }

        // 筛选白色区域
        filterWhiteLayout = rootView?.findViewById(R.id.filterWhiteLayout)
        // Same for the filter panel: taps on its white area are consumed instead of reaching
        // filterCoverTv, which hides the panel.
        filterWhiteLayout?.setOnClickListener { }

        // The sort toggles are exclusive: selecting one deselects the other, so sortCodes holds at
        // most one code. Example: tap this option, then the expire option, then the expire option
        // again. sortCodes goes to [GRANT_TIME.code], then [EXPIRE_TIME.code], then empty, and
        // each tap refreshes the current page.
        lastGetCouponTv?.setOnClickListener {
            NewCouponHelper.onGrantTimeSortClick()
            //勾选规则 选中高亮 取消不高亮
            if (!grantTimeSortSelected) {
                lastGetCouponTv?.let { textView -> selectTextStyle(textView) }
                grantTimeSortSelected = true
                //即将到期取消选中
                comingCouponTv?.let { textView -> resetTextStyle(textView) }
                expireTimeSortSelected = false
                // sortCodes starts as null and is created only on the first selection; until then
                // the clear calls do nothing and refreshCurrentPage passes null.
                if (sortCodes == null) {
                    sortCodes = mutableListOf()
                }
                sortCodes?.clear()
                sortCodes?.add(SortTypeEnum.GRANT_TIME.code)
            } else {
                lastGetCouponTv?.let { textView -> resetTextStyle(textView) }
                grantTimeSortSelected = false
                //选取列表重置清空
                sortCodes?.clear()
            }
            refreshCurrentPage()
        }

        // Mirror of the handler above, with the two sort options swapped.
        comingCouponTv?.setOnClickListener {
            NewCouponHelper.onExpireTimeSortClick()
            //勾选规则 选中高亮 取消不高亮
            if (!expireTimeSortSelected) {
                comingCouponTv?.let { textView -> selectTextStyle(textView) }
                expireTimeSortSelected = true
                //最近获得取消选取
                lastGetCouponTv?.let { textView -> resetTextStyle(textView) }
                grantTimeSortSelected = false
                if (sortCodes == null) {
                    sortCodes = mutableListOf()
                }
                sortCodes?.clear()
                sortCodes?.add(SortTypeEnum.EXPIRE_TIME.code)
            } else {
                comingCouponTv?.let { textView -> resetTextStyle(textView) }
                expireTimeSortSelected = false
                //选取列表重置清空
                sortCodes?.clear()
            }
            refreshCurrentPage()
        }

        //绑定筛选弹出icon
        filterIcon?.let { glideInstance ->
            try {
                // Loads the remote icon with a cross-fade; requireContext throws if the fragment
                // is not attached, so the load is wrapped in try/catch.
                Glide.with(requireContext())
                    .load(FILTER_ICON_URL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(glideInstance)
            }catch (e: Exception){
                e.printStackTrace()
            }

        }

        //绑定更多商务Icon
        moreBizIcon?.let { iconView ->
            try {
                // Same load for the jump-menu icon, but a failure here is swallowed without being
                // printed.
                Glide.with(requireContext())
                        .load(BUSINESS_ICON_URL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(iconView)
            } catch (e: Exception) {

            }
        }

        //---- 初化化并绑定 TabLayout、ViewPager ----
        viewTabLayout = rootView?.findViewById(R.id.newCouponViewTab)

        //TopBar Ui
        topBarBackIv = rootView?.findViewById(R.id.newCouponTopBarBackIv)
        // Finishes the hosting activity; requireActivity throws when the fragment is detached, and
        // that exception is caught and printed.
        topBarBackIv?.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                try {
                    this@NewCouponFragment.requireActivity().finish()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })

        //标签和内容切换
        tabLayout = rootView?.findViewById(R.id.newCouponTabLayout)

        // Keeps only the selected tab's label bold by switching the custom view's typeface on
        // select and on unselect.
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val view = tab?.getCustomView()
                val tabTextView = view?.findViewById<TextView>(R.id.tv_tab_name)
                tabTextView?.setTypeface(null, Typeface.NORMAL)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val view = tab?.getCustomView()
                val tabTextView = view?.findViewById<TextView>(R.id.tv_tab_name)
                tabTextView?.setTypeface(null, Typeface.BOLD)
                val tabPos: Int = tab?.position ?: 0
                // The flag is read before showPage runs. showPage moves the pager, which may fire
                // onPageSelected, and that handler ends by setting the flag to true. Reading the
                // flag afterwards could report a programmatic selection as a user one.
                val fromUser = tabSelectionFromUser == true
                showPage(tabPos)
                //仅用户切换标签时上报
                if (fromUser) {
                    //子标签名称(选中的子标签对应的卡券名称)
                    val couponTabName = couponTabItems[tabPos]
                        .couponTabName
                    // Reports the name of the item at the tab's position, so the tab position has
                    // to be a valid index into couponTabItems.
                    NewCouponHelper.onTabClick(couponTabName)
                }
            }
        })

        viewPager = rootView?.findViewById(R.id.newCouponViewPager)

        // Handles swipes; only onPageSelected has a body.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every page change clears the sort, filter and panel state, so a page never inherits
            // another page's choices.
            override fun onPageSelected(position: Int) {
                //重置筛选状态
                resetFilterState()

                // Moves the tab to match the swiped page with the flag lowered, so the tab change
                // that follows is not reported as a tab click.
                tabSelectionFromUser = false
                tabLayout?.getTabAt(position)?.select()
                tabSelectionFromUser = true
            }

        })

        //绑定 TabLayout、ViewPager 适配器
        if (mActivity != null) {
            // The pager pages are held by this fragment's child fragment manager.
            pagerAdapter = NewCouponFragmentAdapter(childFragmentManager)
            viewPager?.adapter = pagerAdapter
        }
        //---- 筛选逻辑 ----
        freeCouponTv = rootView?.findViewById(R.id.freeCouponTv)
        buyCouponTv = rootView?.findViewById(R.id.buyCouponTv)
        //筛选屏幕黑色半透明遮罩
        val filterCoverTv = rootView?.findViewById<TextView>(R.id.filterCoverTv)
        // Tapping the dark cover around the filter panel closes the panel without changing any
        // selection.
        filterCoverTv?.setOnClickListener {
            filterViewLayout?.visibility = View.GONE
        }

        // The filter toggles follow the same exclusive rule as the sort toggles and keep at most
        // one code in filterCodes. In addition, every tap swaps the background drawables and
        // closes the filter panel.
        freeCouponTv?.setOnClickListener {
            NewCouponHelper.onFreeCouponFilterClick()
            //勾选规则 选中高亮 取消不高亮
            if (!freeCouponSelected) {
                freeCouponTv?.setBackgroundResource(R.drawable.user_drawable_menu_item_click)
                buyCouponTv?.setBackgroundResource(R.drawable.user_drawable_menu_item_not)
                freeCouponTv?.let { textView -> selectTextStyle(textView) }
                freeCouponSelected = true
                //补差价券取消选取
                buyCouponTv?.let { textView -> resetTextStyle(textView) }
                buyCouponSelected = false
                //筛选弹框消失
                filterViewLayout?.visibility =View.GONE
                if (filterCodes == null) {
                    filterCodes = mutableListOf()
                }
                filterCodes?.clear()
                filterCodes?.add(FilterTypeEnum.FREE_COUPON.code)
            } else {
                freeCouponTv?.let { textView -> resetTextStyle(textView) }
                freeCouponSelected = false
                freeCouponTv?.setBackgroundResource(R.drawable.user_drawable_menu_item_not)
                //选取列表重置清空
                filterCodes?.clear()
                filterViewLayout?.visibility =View.GONE
            }
            refreshCurrentPage()
        }

        // Mirror of the free-coupon handler, with the two filter options swapped.
        buyCouponTv?.setOnClickListener {
            NewCouponHelper.onBuyCouponFilterClick()
            //勾选规则 选中高亮 取消不高亮
            if (!buyCouponSelected) {
                buyCouponTv?.setBackgroundResource(R.drawable.user_drawable_menu_item_click)
                freeCouponTv?.setBackgroundResource(R.drawable.user_drawable_menu_item_not)
                buyCouponTv?.let { textView -> selectTextStyle(textView) }
                buyCouponSelected = true
                //免费券取消选取
                freeCouponTv?.let { textView -> resetTextStyle(textView) }
                freeCouponSelected = false
                //筛选弹框消失
                filterViewLayout?.visibility =View.GONE

                if (filterCodes == null) {
                    filterCodes = mutableListOf()
                }
                filterCodes?.clear()
                filterCodes?.add(FilterTypeEnum.BUY_COUPON.code)
            } else {
                buyCouponTv?.let { textView -> resetTextStyle(textView) }
                buyCouponSelected = false
                buyCouponTv?.setBackgroundResource(R.drawable.user_drawable_menu_item_not)
                //选取列表重置清空
                filterCodes?.clear()
                //筛选弹框消失
                filterViewLayout?.visibility =View.GONE
            }
            refreshCurrentPage()
        }

        //---- 商务列表 ----
        bizNewCover = rootView?.findViewById(R.id.bizNewCover)
        bizNewCrossCancel = rootView?.findViewById(R.id.bizNewCrossCancel)
        bizMenuRecyclerView = rootView?.findViewById(R.id.bizNewMenuItem)

        //关闭商务列表
        bizNewCrossCancel?.setOnClickListener {
            bizViewLayout?.visibility = View.GONE
        }

        // Both the close icon and the cover hide the jump menu; neither one changes the selected
        // tab.
        bizNewCover?.setOnClickListener {
            bizViewLayout?.visibility = View.GONE
        }

        //---- 底部布局 ----
        moreBizLayout?.setOnClickListener {
            //设置高亮
            updateBizMenuSelection()
            // The menu highlight is synced to the current tab before the panel shows, because the
            // adapter's code was fixed when the menu was built and can differ after later tab
            // changes.
            bizViewLayout?.visibility = View.VISIBLE
        }

        // Toggles only between VISIBLE and GONE; if the panel is INVISIBLE, this click leaves it
        // unchanged.
        filterLayout?.setOnClickListener {
            NewCouponHelper.onFilterClick()
            //显示或隐藏筛选布局
            if (filterViewLayout?.visibility == View.VISIBLE) {
                filterViewLayout?.visibility = View.GONE
            } else if (filterViewLayout?.visibility == View.GONE) {
                filterViewLayout?.visibility =View.VISIBLE
            }
        }
    }

    /**
     * Binds the ViewModel once the activity is created; each call of bindViewModel also starts a
     * fresh load of the tabs and the bottom buttons.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindViewModel()
    }

    override fun onExchangeSuccess() {

    }

    /**
     * Remembers the current page and closes both panels, so neither is still open when the
     * fragment is shown again.
     */
    override fun onFragmentHide() {
        super.onFragmentHide()
        //保存子标签页的下标
        savedPageIndex = viewPager?.currentItem
        //fragment隐藏时关闭窗口
        filterViewLayout?.visibility = View.GONE
        bizViewLayout?.visibility = View.GONE
    }

    /**
     * Clears the sort and filter state, then re-selects the saved tab and page. The tab selection
     * here runs with the flag at true, so a change of tab goes through the normal onTabSelected
     * path.
     */
    override fun onFragmentShow() {
        super.onFragmentShow()
        //重置筛选状态
        resetFilterState()
        //恢复上次选中的标签页
        val pageIndex = savedPageIndex
        if (pageIndex != null) {
            tabLayout?.getTabAt(pageIndex)?.select()
            viewPager?.setCurrentItem(pageIndex)
        }
    }

    /**
     * Used by the jump menu. Selecting the tab fires onTabSelected, which already calls showPage,
     * and showPage is then called again with the same index; the page ends on tabIndex either way.
     */
    private fun selectTab(tabIndex: Int) {
        tabLayout?.getTabAt(tabIndex)?.select()
        showPage(tabIndex)
    }

    /**
     * Clears the filters before moving the pager, so the new page is not shown with the previous
     * page's sort and filter codes.
     */
    private fun showPage(tabIndex: Int) {
        //切换页面前重置筛选状态
        resetFilterState()
        viewPager?.setCurrentItem(tabIndex)
    }

    /**
     * 选中后的字体样式
     */
    private fun selectTextStyle(tv: TextView){
        // Selected style is colour ad_color_0088ff in bold; resetTextStyle is the inverse, with
        // text_color_5A6066 at normal weight. Both styles need an attached fragment because they
        // call requireContext.
        tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.ad_color_0088ff))
        tv.setTypeface(null, Typeface.BOLD)
    }

    /**
     * 未选中的字体样式
     */
    private fun resetTextStyle(tv: TextView){
        tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color_5A6066))
        tv.setTypeface(null, Typeface.NORMAL)
    }

    /**
     * Rebuilds the bottom row from scratch on every call, so repeated LiveData emissions replace
     * the buttons rather than adding more.
     */
    private fun showBottomButtons(buttons: List<CouponBottomButtonItem>) {
        bottomLayout?.removeAllViews()
        // Zero width with weight 1 splits the row evenly; for example, three buttons each get one
        // third of the width.
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        params.weight = 1f
        // The catch keeps a detached fragment, where requireContext throws, from crashing; any
        // buttons already added stay in the row.
        try {
            if (buttons.isNotEmpty()) {
                (0 until buttons.size).forEach { index ->
                    val bottomItemView = CouponBottomItemView(requireContext())
                    // Only the final button gets true; with three buttons, that is index 2.
                    bottomItemView.setupData(buttons[index], index == buttons.size - 1)
                    bottomLayout?.addView(bottomItemView, params)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Points the menu adapter at the code of the selected tab, falling back to index 0 when
     * tabLayout is null; nothing happens while no tab items have arrived.
     */
    private fun updateBizMenuSelection() {
        val selectedTabIndex = tabLayout?.selectedTabPosition ?: 0
        if (couponTabItems.isNotEmpty()) {
            val selectTab = couponTabItems[selectedTabIndex]
            bizMenuAdapter?.setCode(selectTab.couponTabCode)
        }
    }

    /**
     * 绑定 ViewModel
     */
    private fun bindViewModel() {
        // The null check registers the observers only once per fragment, while the two load calls
        // at the end still run on every call. ViewModelProviders.of(this) scopes the model to this
        // fragment.
        if (couponTabModel == null) {
            //初始化 ViewModel
            couponTabModel = ViewModelProviders.of(this).get(CouponTabModel::class.java)
            //绑定 LiveData
            try {
                // Null or empty emissions are ignored, so the existing tabs and pages stay. On new
                // data the order is: copy the list, give it to the adapter, build the tabs, then
                // build the menu, which reads the tab selection that setupTabs leaves behind.
                couponTabModel?.getCouponTabItems()?.observe(this, Observer<MutableList<CouponTabItem>> { tabItems ->
                    if (tabItems != null && tabItems.size > 0) {
                        couponTabItems.clear()
                        couponTabItems.addAll(tabItems)
                        // valid is read from the hosting activity's intent and defaults to true
                        // when absent.
                        pagerAdapter?.setData(couponTabItems, requireActivity().intent.getBooleanExtra(VALID_KEY, true))
                        setupTabs()
                        setupBizMenu()
                    }
                })
            } catch (e: Exception){
                e.printStackTrace()
            }

            // A null or empty list shows the built-in default buttons instead of leaving the row
            // empty.
            couponTabModel?.getNewCouponBottomButton()
                ?.observe(this, Observer<List<CouponBottomButtonItem>> { list ->
                if (list != null && list.isNotEmpty()) {
                    showBottomButtons(list)
                } else {
                    showDefaultBottomButtons()
                }
            })
        }
        couponTabModel?.loadTabItem()
        couponTabModel?.loadNewCouponBottomButton()
    }

    /**
     * Builds the jump menu as a vertical three-column grid with 12dp spacing. The selected code is
     * read from the TabLayout right after setupTabs, before the posted bikeType selection runs, so
     * it may not yet match that tab; updateBizMenuSelection syncs it when the menu opens.
     */
    private fun setupBizMenu() {
        if (couponTabItems.isNotEmpty()) {
            //RecyclerView的GridLayoutManager
            val gridLayoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            bizMenuRecyclerView?.layoutManager = gridLayoutManager
            bizMenuRecyclerView?.let { recyclerView ->
                val spacing = DeviceUtil.dp2px(context, 12f)
                recyclerView.addItemDecoration(SpacesItemDecoration(3, spacing))
            }

            //RecyclerView的适配器
            //默认选中的切换下标
            val selectedTabIndex = tabLayout?.selectedTabPosition ?: 0
            val selectedTabCode = couponTabItems[selectedTabIndex].couponTabCode
            bizMenuAdapter = BizMenuAdapter(couponTabItems, selectedTabCode)
            bizMenuRecyclerView?.adapter = bizMenuAdapter
            //列表点击回调
            bizMenuAdapter?.setOnItemClickListener { adapter, view, position ->
                bizViewLayout?.visibility = View.GONE
                // The menu position doubles as the tab index because the adapter was built from
                // couponTabItems.
                selectTab(position)
            }
        }
    }

    /**
     * Adds one tab per item using the custom tab layout, with the item's index stored as the tab's
     * tag; a tab is added only when its custom view is non-null.
     */
    private fun setupTabs() {

        (0 until couponTabItems.size).forEach { index ->
            val tabItem: CouponTabItem = couponTabItems[index]
            // Destructuring takes the item's first component as the tab label.
            val (tabText) = tabItem
            val tab: TabLayout.Tab? = tabLayout?.newTab()
            tab?.tag = index
            tab?.setCustomView(R.layout.user_item_coupon_tab_v2)
            val view: View? = tab?.getCustomView()
            if (view != null) {
                val tabTextView: TextView? = view.findViewById(R.id.tv_tab_name)
                tabTextView?.text = tabText
                tab?.let {
                    tabLayout?.addTab(it)
                }
            }

        }

        // ViewPager treats a limit below 1 as 1, so one page on each side is still kept alive.
        viewPager?.offscreenPageLimit = 0
        // The intent-driven preselection runs only after all tabs exist, and the page-load timing
        // call comes after it.
        selectTabByBikeType()
        HuskyAPM.pageLoadFinishTime(this)
    }

    /**
     * 根据bikeType设置对应的tab位置
     */
    private fun selectTabByBikeType() {
        // Selects the first item whose couponTabCode equals the resolved bike type; for example,
        // codes [1, 2, 3] with bikeType 2 select index 1. With no match, the current selection
        // stays. The matched item's name is stored in allTabName.
        val bikeType = getBikeTypeFromIntent()
        (0 until couponTabItems.size).forEach { index ->
            val couponTabCode: Int = couponTabItems[index].couponTabCode
            if (bikeType == couponTabCode) {
                allTabName = couponTabItems[index].couponTabName.toString()
                tabLayout?.let {
                    // Posted so the selection runs after the current message, once the new tabs
                    // are in place; the flag is lowered so the selection is not reported as a user
                    // tab click.
                    it.post {
                        tabSelectionFromUser = false
                        tabLayout?.getTabAt(index)?.select()
                        tabSelectionFromUser = true
                    }
                }
                // Returns from the whole function, so later items with the same code are ignored.
                return
            }
        }
    }

    /**
     * Fallback bottom buttons. The two web links put the environment prefix from
     * UserEnvironmentHelper into their path, and the card-exchange button uses a plain action
     * string instead of a URL.
     */
    private fun showDefaultBottomButtons() {
        val env = UserEnvironmentHelper.getEnvPrefix()
        val buttons = mutableListOf<CouponBottomButtonItem>()

        val left = CouponBottomButtonItem(
            icon = "https://static.cdn.example/user_icon_coupon_left.png",
            name = "奖励金兑好券",
            detailText = null,
            actionUrl = "https://m.mobility.example/AppPlatformH5/${env}latest/pr_index_bounty.html#/bounty?adsource=mycoupon",
            navigationKey = "rewardsExchange"
        )

        val right = CouponBottomButtonItem(
            icon = "https://static.cdn.example/user_icon_coupon_right.png",
            name = "卡券兑换",
            detailText = null,
            actionUrl = "card_exchange",
            navigationKey = "cardExchange"
        )

        val more = CouponBottomButtonItem(
            icon = "https://static.cdn.example/more_coupon_icon.png",
            name = "更多优惠卡券",
            detailText = null,
            actionUrl = "https://m.mobility.example/AppBikeMallH5/${env}latest/index.html?from=18",
            navigationKey = "more"
        )

        // clear does nothing on the fresh list. The add order sets the order on screen: right,
        // then more, then left.
        buttons.clear()
        buttons.add(right)
        buttons.add(more)
        buttons.add(left)
        showBottomButtons(buttons)
    }

    /**
     * Starts from 100 and overrides it in steps. First comes the bikeType int extra, or else the
     * tabType int extra. Then a non-empty bikeType string is taken from the URI query when
     * is_from_scheme is true, or from HelloUriParamsUtils.getParam otherwise. Example: tabType 2
     * with no URI value returns 2, and a URI value of 5 returns 5 instead.
     */
    private fun getBikeTypeFromIntent(): Int {
        var bikeType = 100
        try {
            if (requireActivity().intent?.hasExtra(BIKE_TYPE_KEY) == true) {
                bikeType = requireActivity().intent?.getIntExtra(BIKE_TYPE_KEY, 100)?:100
            } else if (requireActivity().intent?.hasExtra(TAB_TYPE_KEY) == true) {
                bikeType = requireActivity().intent?.getIntExtra(TAB_TYPE_KEY, 100)?:100
            }
            // is_from_scheme defaults to false, so only an explicit true takes the URI path.
            if (requireActivity().intent.getBooleanExtra("is_from_scheme", false) == true) {
                if (requireActivity().intent?.hasExtra("is_from_scheme") == true) {
                    var bikeTypeStr: String?
                    val uri: Uri? = requireActivity().intent.data
                    bikeTypeStr = uri?.getQueryParameter(BIKE_TYPE_KEY)
                    if (bikeTypeStr.isNullOrEmpty()) {
                        return bikeType
                    }
                    // A non-numeric string makes toInt throw; the catch then returns whatever
                    // value the extras had set, or 100.
                    bikeType = bikeTypeStr.toInt()
                }
            } else {
                val bikeTypeStr = HelloUriParamsUtils.getParam(requireActivity().intent, BIKE_TYPE_KEY)
                if (bikeTypeStr.isNullOrEmpty()) {
                    return bikeType
                }
                bikeType = bikeTypeStr.toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bikeType
    }

    /**
     * 刷新当前页
     */
    private fun refreshCurrentPage() {
        // Gets the fragment at the current page, using index 0 when the pager is null. Both code
        // lists are passed to it only when it is a NewCouponContainerFragment; any other type is
        // skipped. Exceptions from the lookup are caught and printed.
        try {
            val currentFragment: Fragment? = pagerAdapter?.getItem(viewPager?.currentItem ?: 0)
            val fragmentCoupon: NewCouponContainerFragment? = currentFragment as? NewCouponContainerFragment
            fragmentCoupon?.setFilter(sortCodes, filterCodes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 重置筛选状态
     */
    private fun resetFilterState() {
        // Clears both lists, resets all four toggle flags and their styles, and hides both panels;
        // it does not push the cleared codes to the page through refreshCurrentPage.
        sortCodes?.clear()
        filterCodes?.clear()

        //重置补差价券的文字样式
        buyCouponTv?.let { resetTextStyle(it) }
        buyCouponSelected = false

        //重置最近获得的文字样式
        lastGetCouponTv?.let { resetTextStyle(it) }
        grantTimeSortSelected = false

        //重置即将到期的文字样式
        comingCouponTv?.let { resetTextStyle(it) }
        expireTimeSortSelected = false

        //重置免费券的文字样式和背景
        freeCouponTv?.let { resetTextStyle(it) }
        freeCouponSelected = false
        freeCouponTv?.setBackgroundResource(R.drawable.user_drawable_menu_item_not)

        //重置补差价券的背景
        buyCouponTv?.setBackgroundResource(R.drawable.user_drawable_menu_item_not)
        //重置"筛选"按钮中的筛选布局为消失状态
        filterViewLayout?.visibility =View.GONE
        bizViewLayout?.visibility = View.GONE
    }
}
