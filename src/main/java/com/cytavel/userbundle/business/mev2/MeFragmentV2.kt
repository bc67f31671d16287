/*
 * Drives a configurable card page: a RecyclerView rendered by the Lego engine, wrapped in a
 * pull-to-refresh layout, with a top bar and an error/loading overlay. initView finds the views
 * and then builds and starts the engine with this fragment registered as callback, action observer
 * and spotlight guide. Results flow back through beforeCompose, which hides the overlay and binds
 * the profile module to the top bar, and through onDataReady or onError, which swap the refresh
 * layout and the overlay. Action events arrive in onChanged and may lead to an order jump. The
 * show and hide callbacks keep pageVisible current, which gates spotlight display and reloads.
 */
package com.cytavel.userbundle.business.mev2

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.model.Model
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.business.order.NewOrderListServiceManager
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.LegoRecyclerView
import com.cytavel.library.lego.engine.CacheConfig
import com.cytavel.library.lego.engine.ExtensionCallBack
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.Lego
import com.cytavel.library.lego.engine.LegoCallback
import com.cytavel.library.lego.helper.grid.helper.ISpotLightGuide
import com.cytavel.library.lego.helper.grid.model.GridListEntity
import com.cytavel.library.lego.helper.grid.model.GridSpotlight
import com.cytavel.library.lego.protocol.ActionEvent
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.service.api.PlatformDataProviderV2
import com.cytavel.library.lego.utils.containsPath
import com.cytavel.library.lego.utils.getEventData
import com.cytavel.library.lego.utils.isCallNative
import com.cytavel.magiccube.utils.isNotNullOrEmpty
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.ui.util.HMUIStatusBarHelper
import com.cytavel.user.service.services.orderlist.inter.OrderClickEvent
import com.cytavel.userbundle.business.login.doAfterLogin
import com.cytavel.userbundle.business.mev2.model.MyProfileEntity
import com.cytavel.userbundle.business.mev2.view.ErrorOrLoadingView
import com.cytavel.userbundle.business.mev2.view.MineRefreshHeader
import com.cytavel.userbundle.business.mev2.view.MyInformationTopBar
import com.cytavel.userbundle.business.mev2.view.hasValidSpotlight
import com.cytavel.userbundle.business.mev2.view.isShowedSpotlightToday
import com.cytavel.userbundle.business.mev2.view.saveShowSpotlight
import com.cytavel.userbundle.business.mev2.view.saveSpotLightInfo
import com.meituan.android.walle.WalleChannelReader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * One instance plays four roles: Lego callback, observer of Lego action events, spotlight guide
 * and refresh listener. Each role is registered in initLegoRecyclerView or initRefreshLayout.
 */
class MeFragmentV2 : BaseFragment(), Observer<Any>,
    LegoCallback,
    ISpotLightGuide, OnRefreshListener {

    /**
     * Assigned in initLegoRecyclerView. It stays null if the RecyclerView was not found, and every
     * use is null-safe.
     */
    var lego: Lego? = null
    var recyclerView: LegoRecyclerView? = null
    var refreshLayout: SmartRefreshLayout? = null
    var topBar: MyInformationTopBar? = null
    var errorView: ErrorOrLoadingView? = null

    /**
     * Flips to true on the first scroll with a nonzero dy and is never reset. It is reported
     * through isUserScrolled.
     */
    private var userScrolled: Boolean = false  // 用户是否发生过滚动
    /**
     * True between onFragmentShow and onFragmentHide. canShowSpotlight reads it for event type 1.
     */
    private var pageVisible = false  // 页面是否可见

    /**
     * The first onFragmentShow skips the network reload because initLegoRecyclerView already
     * started loading. Every later show reloads.
     */
    private var firstShow = true  // 避免重复刷新


    override fun getContentViewId(): Int = R.layout.user_me_v2_fragment

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        recyclerView = rootView?.findViewById(R.id.legoRecyclerView)
        refreshLayout = rootView?.findViewById(R.id.refreshView)
        topBar = rootView?.findViewById(R.id.myInformationTopBar)
        errorView = rootView?.findViewById(R.id.errorOrLoadingView)
        // Shows the loading state, then forces a network load. The outcome comes back through
        // onDataReady or onError.
        errorView?.reloadCallback = {
            errorView?.loading()
            lego?.loadFromNet(true)
        }
        // Must run after errorView is found, because initLegoRecyclerView calls
        // errorView.loading() before starting the engine.
        initLegoRecyclerView()
        initRefreshLayout()
    }

    /**
     * Lazy because mActivity is only usable once the fragment is attached. 50dp is converted to
     * pixels and exposed as footerOffsetPx.
     */
    private val spotFooterOffset by lazy { DeviceUtil.dip2px(mActivity, 50f) }


    private val extensionCallBack = object : ExtensionCallBack() {

        // Called with the module list from either the cache or the network. Only a non-empty list
        // hides the overlay, so a null or empty list leaves the loading or error state showing.
        override fun beforeCompose(
            moduleEntities: MutableList<ModuleEntity>?,
            dataSource: LegoDataSource
        ) {
            if (LegoDataSource.CACHE_DATA_SOURCE == dataSource &&
                moduleEntities?.isNotEmpty() == true
            ) {
                errorView?.hide()
            }

            if (LegoDataSource.NET_DATA_SOURCE == dataSource &&
                moduleEntities?.isNotEmpty() == true
            ) {
                errorView?.hide()
            }

            // A module whose key matches the profile key is round-tripped through Gson JSON into
            // MyProfileEntity. If moduleData is null or conversion throws, the top bar is still
            // bound, but with null.
            moduleEntities?.forEach {
                if (it.moduleKey == PROFILE_MODULE_KEY) {
                    var profileModel: MyProfileEntity? = null
                    it.moduleData?.run {
                        try {
                            val gson = Gson()
                            val json = gson.toJson(this)
                            profileModel = gson.fromJson(
                                json,
                                object : TypeToken<MyProfileEntity>() {}.type
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    topBar?.onBindView(profileModel)
                }
            }

        }
    }

     /**
      * Nested rather than inner, so it has no access to the fragment and routes order handling
      * through the companion. interceptStartUrl returns true on every path, even when nothing is
      * started because the context is null or the url is empty.
      */
     class CustomLayoutConfig : LayoutConfig() {
         override fun interceptStartUrl(
             context: Context?,
             url: String?,
             moduleKey: String?,
             cardData: Any?
         ): Boolean {
             // URLs containing legoCallNative hand the card data to handleOrderJump. Any other
             // non-empty url opens through WebStarter, provided a context exists.
             if (url?.contains("legoCallNative") == true) {
                 handleOrderJump(cardData, context)
             } else if (context != null && url.isNotNullOrEmpty()) {
                 WebStarter.with(context).setUrl(url).start()
             }
             return true
         }

     }

    /**
     * Click event under the page key, carrying the spotlight fields plus the businessType passed
     * from onSpotlightClick.
     */
    private fun trackSpotlightClick(spotlight: GridSpotlight?, businessType: Int) {
        val ubtEvent = ClickButtonEvent(
            "platform", LEGO_PAGE_KEY, "APP_Spotligh_mypage"
        )
        putSpotlightInfo(spotlight, ubtEvent)
        ubtEvent.putBusinessInfo("businessType", businessType)
        HiUBT.getInstance().track(ubtEvent)
    }

    /**
     * A null spotlight adds no fields, so the event is still tracked, only without spotlight
     * details.
     */
    private fun putSpotlightInfo(
        spotlight: GridSpotlight?,
        ubtEvent: BaseUbtEvent
    ) {
        spotlight?.run {
            ubtEvent.putBusinessInfo("spotlight_guid", guid)
            ubtEvent.putBusinessInfo("spotLightName", spotLightName)
            ubtEvent.putBusinessInfo("gridName", gridName)
            ubtEvent.putBusinessInfo("slotId", slotId)
            ubtEvent.putBusinessInfo("creativeId", creativeId)
            ubtEvent.putBusinessInfo("guid", gridGuid)
        }
    }

    private fun trackSpotlightExpose(spotlight: GridSpotlight?) {
        val ubtEvent = ExposeEvent(
            "platform", LEGO_PAGE_KEY, "APP_Spotligh_mypage", "APP_Spotligh_mypage", 1
        )
        putSpotlightInfo(spotlight, ubtEvent)
        HiUBT.getInstance().track(ubtEvent)
    }

    /**
     * A null reason is sent as an empty string, so the reason key is always present.
     */
    private fun trackSpotlightHidden(spotlight: GridSpotlight?, reason: String?) {
        val ubtEvent = ExposeEvent(
            "platform", LEGO_PAGE_KEY, "APP_Spotligh_mynone", "APP_Spotligh_mynone", 1
        )
        ubtEvent.putBusinessInfo("reason", reason ?: "")
        putSpotlightInfo(spotlight, ubtEvent)
        HiUBT.getInstance().track(ubtEvent)
    }


    override val footerOffsetPx: Int
        get() = spotFooterOffset

    /**
     * Order matters here. observerGridSpotlight registers the guide before start. The overlay
     * shows loading before data can arrive. The action observer is attached after start. The
     * walleChannel parameter is added only when the provider has a context.
     */
    private fun initLegoRecyclerView() {
        recyclerView?.run {
            val builder = Lego.Builder(this)
                .setPageKey(LEGO_PAGE_KEY)
                .setLayoutConfig(CustomLayoutConfig().also {
                    // Read from the config center at build time, so a config change affects only
                    // engines built afterwards.
                    it.setLayoutMode(legoConfigColumns)
                })
                .setModuleProvider(LegoModuleProvider())
                .setCacheConfig(CacheConfig())
            val dataProvider = PlatformDataProviderV2(context)
            dataProvider.context?.run {
                val walleChannel = WalleChannelReader.getChannel(this)
                dataProvider.putParam("walleChannel", walleChannel)
            }
            lego = builder.setDataProvider(dataProvider)
                .build().apply {
                    observerGridSpotlight(this@MeFragmentV2)
                }
            errorView?.loading()
            lego?.start(null, this@MeFragmentV2, extensionCallBack)
            initScrollListener(this)
            lego?.observer(this@MeFragmentV2)
        }
    }

    /** 是否开启滚动优化  */
    private val scrollOpt: Boolean
        get() {
            // Missing or null config counts as enabled.
            return ConfigCenterManager.requireInstance()
                .getModuleAccessor("Platform")
                .getValue("user_opt_scroll", true) ?: true
        }

    /** 获取 lego 布局配置  */
    private val legoConfigColumns: Int
        get() {

            // The value is read as a Number and truncated by toInt, so a configured 6.0 gives 6. A
            // missing or null value gives 12.
            return ConfigCenterManager.requireInstance()
                .getModuleAccessor("Platform")
                .getValue("me_lego_config", 12 as Number)?.toInt() ?: 12
        }

    /**
     * Load-more is disabled, so the layout serves only as a pull-to-refresh header. The custom
     * header is installed only when a context is available.
     */
    private fun initRefreshLayout() {
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setHeaderMaxDragRate(2.0f)

        context?.run {
            refreshLayout?.setRefreshHeader(MineRefreshHeader(this))
        }
        refreshLayout?.setOnRefreshListener(this@MeFragmentV2)
        refreshLayout?.setBackgroundColor(resources.getColor(R.color.transparent))
    }

    /**
     * Returns whether the spotlight may show, plus a reason. Type 0 checks, in order: null items,
     * already shown today, then hasValidSpotlight. Type 1 requires the page to be visible. Any
     * other type is allowed with an empty reason.
     */
    override fun canShowSpotlight(eventType: Int, gridEntity: GridListEntity?): Pair<Boolean, String> {
        when (eventType) {
            0 -> {
                if (gridEntity?.items == null) {
                    return Pair(false, "数据为空")
                }

                if (context.isShowedSpotlightToday()) {
                    return Pair(false, "今天显示过")
                }

                return hasValidSpotlight(context, gridEntity)
            }
            1 -> {
                return if (pageVisible) {
                    Pair(true, "")
                } else {
                    Pair(false, "页面不可见")
                }
            }
        }

        return Pair(true, "")
    }


    override fun onLoadStart() {

    }

    /**
     * Hides the whole refresh layout so that only the error overlay, with its reload callback,
     * remains. finishRefresh stops a pull in progress.
     */
    override fun onError(errorType: Int, message: String?) {
        errorView?.loadError()
        refreshLayout?.run { gone(this) }
        refreshLayout?.finishRefresh()
    }

    /**
     * Tracks the exposure, then stores the guid and the show marker through the same extension
     * family that the type 0 check in canShowSpotlight consults.
     */
    override fun onSpotlightShow(spotlight: GridSpotlight?) {
        trackSpotlightExpose(spotlight)
        context.saveSpotLightInfo(spotlight?.guid)
        context.saveShowSpotlight()
    }

    override fun onSpotlightNotShow(spotlight: GridSpotlight?, reason: String?) {
        trackSpotlightHidden(spotlight, reason)
        lego?.cancelGridSpotlight()
    }


    /**
     * Only native-call events whose path contains order/orderDetail are handled. All other events
     * are ignored.
     */
    fun handleLegoEvent(actionEvent: ActionEvent?) {
        if (actionEvent.isCallNative() && actionEvent.containsPath("order/orderDetail")) {
            // 处理订单跳转
            handleOrderJump(actionEvent.getEventData(), mActivity)
        }
    }

    override fun onSpotlightClick(
        jumpUrl: String?,
        businessType: Int,
        reason: Int,
        spotlight: GridSpotlight?
    ) {
        trackSpotlightClick(spotlight, businessType)
        // Reason 0 opens jumpUrl. In every case the click is tracked and the spotlight is
        // cancelled afterwards.
        if (reason == 0) {
            // 跳转url
            WebStarter.with(context)
                .setUrl(jumpUrl)
                .start()
        }
        lego?.cancelGridSpotlight()
    }

    override fun onRendered() {

    }

    override fun onFinish() {
    }

    /**
     * The success counterpart of onError: hides the overlay, shows the refresh layout again and
     * ends any pull.
     */
    override fun onDataReady() {
        errorView?.hide()
        refreshLayout?.run { visible(this) }
        refreshLayout?.finishRefresh()
    }

    fun onEmptyCallback() {

    }

    /**
     * Observed values must be ActionEvent or null for this cast to succeed.
     */
    override fun onChanged(actionEvent: Any?) {

        // 处理 lego 事件
        handleLegoEvent(actionEvent as ActionEvent?)
    }

    override fun onDestroy() {
        super.onDestroy()
        topBar?.onDestroy()
        lego?.cancelGridSpotlight()
    }

    /**
     * Tracks page-out, restores a white status bar with dark font that fits system windows, and
     * pauses the cards. pageVisible drops to false, so a type 1 spotlight request is refused.
     */
    override fun onFragmentHide() {
        super.onFragmentHide()
        val event = PageViewOutEvent("platform", LEGO_PAGE_KEY)
        HiUBT.getInstance().track(event)

        ImmersionBar.with(requireActivity())
            .statusBarColor(R.color.color_white_bg)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true)
            .keyboardEnable(false)
            .init()

        lego?.cardManager?.onPause()
        pageVisible = false
    }

    /**
     * Switches to a transparent status bar that does not fit system windows, so content can draw
     * beneath it. Cards resume and pageVisible becomes true.
     */
    override fun onFragmentShow() {
        super.onFragmentShow()
        val event = PageViewEvent("platform", LEGO_PAGE_KEY)
        HiUBT.getInstance().track(event)

        ImmersionBar.with(requireActivity())
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .statusBarDarkFont(true)
            .keyboardEnable(false)
            .init()

        if (firstShow) {
            firstShow = false
            // 首次显示时数据已在 initView 中加载
        } else {
            lego?.loadFromNet(true)
        }
        lego?.cardManager?.onResume()
        pageVisible = true
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        lego?.loadFromNet(true)
    }

    /**
     * When scrollOpt is false, no listener is added. The top bar then never receives offsets, and
     * userScrolled stays false.
     */
    private fun initScrollListener(rv: LegoRecyclerView) {
        if (!scrollOpt) {
            return
        }

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onUserScroll(dy)
                // The top bar receives the absolute vertical offset, not the per-event dy.
                topBar?.onScrolled(recyclerView.computeVerticalScrollOffset())
            }

            private fun onUserScroll(dy: Int) {
                if (!userScrolled && dy != 0) {
                    userScrolled = true
                }
            }
        })

        // Re-sends the offset after every layout pass, so the top bar also follows offset changes
        // that no scroll event reported.
        rv.viewTreeObserver.addOnGlobalLayoutListener {
            topBar?.onScrolled(rv.computeVerticalScrollOffset())
        }

    }


    /**
     * Looks up fl_adv in the host activity's decor view. Returns null if the context is not an
     * AppCompatActivity or the view is absent.
     */
    override fun getAdvContainer(): ViewGroup? {
        return (context as? AppCompatActivity)?.run {
            window?.decorView?.let {
                it as? ViewGroup
            }?.findViewById<ViewGroup>(R.id.fl_adv)
        }
    }

    override fun isUserScrolled(): Boolean {
        return userScrolled
    }

    /**
     * If the helper throws, falls back to 23dp converted to pixels.
     */
    override val statusBarHeight: Int
        get() {
            return try {
                HMUIStatusBarHelper.getStatusBarHeight(mActivity)
            } catch (e: Exception) {
                e.printStackTrace()
                DeviceUtil.dip2px(mActivity, 23f)
            }
        }

    companion object {
        const val PAGE_TAG = "ME_V2"
        const val LEGO_PAGE_KEY = "LEGO_MY_PAGE"
        const val PROFILE_MODULE_KEY = "LEGO_MY_PAGE_MY_PROFILE"
        const val GRID_MODULE_KEY = "LEGO_MY_PAGE_GRID"


        /**
         * Reads cardData["latestOrder"]. If its jumpUrl is empty or absent, the order action for
         * businessType is looked up and invoked with ITEM_CLICK and businessParams, or an empty
         * Model. For example, {"latestOrder": {"businessType": 3}} uses the action for key 3, and
         * does nothing if none exists. A non-empty jumpUrl opens only after doAfterLogin. Any
         * exception is printed and swallowed.
         */
        fun handleOrderJump(cardData: Any?, context: Context?) {
            try {
                val data =
                    (cardData as? Map<*, *>)?.get("latestOrder") as? Map<*, *>
                val orderDetailsJumpUrl = data?.get("jumpUrl") as? String
                // Only a boxed Int survives this cast. Any other number type yields a null key, so
                // the map lookup finds no action.
                val businessType = data?.get("businessType") as? Int
                val bizParams = data?.get("businessParams") as? Map<String?, Any?>
                if (TextUtils.isEmpty(orderDetailsJumpUrl)) {
                    val orderAction = NewOrderListServiceManager.orderActionMap[businessType]
                    if (orderAction != null) {
                        orderAction.handle(
                            context,
                            OrderClickEvent.ITEM_CLICK,
                            bizParams ?: Model()
                        )
                    }
                } else {
                    context?.run {
                        doAfterLogin(this) {
                            WebStarter.with(this).setUrl(orderDetailsJumpUrl).start()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
