/*
 * Shows a travel data page with two stacked Lego lists, one for the driver identity and one for
 * the user identity, plus a scene header that switches between them. setupLego starts the driver
 * list with only the scene module. When moduleProvider receives that module, it fills the header
 * and builds the chart cards. It then either adds the driver modules and reloads, or switches to
 * the user list, whose Lego starts only on that first switch. Both Legos share moduleProvider and
 * report load results through the LegoCallback methods, which toggle the loading, empty and
 * content states. The driverIdentity flag decides which list a refresh reloads and what page view
 * events report, while share actions open TravelShareActivity with a Bundle.
 */
package com.cytavel.userbundle.business.traveldata

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommand
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.IModuleProvider
import com.cytavel.library.lego.core.LegoRecyclerView
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.Lego
import com.cytavel.library.lego.engine.LegoCallback
import com.cytavel.library.lego.protocol.ICard
import com.cytavel.library.lego.provider.cardprovider.CardProvider
import com.cytavel.library.lego.provider.cardprovider.PrimaryCardProvider
import com.cytavel.library.lego.service.api.PlatformDataProviderV2
import com.cytavel.library.lego.support.LegoFooter
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.user.service.services.localcity.ILocalCityInfoService
import com.cytavel.user.service.services.localcity.model.LocalCityInfo
import com.cytavel.userbundle.business.traveldata.card.TravelChartCard
import com.cytavel.userbundle.business.traveldata.card.TravelDataSummaryCard
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataDriverSummaryInfo
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataSceneInfo
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataUserSummaryInfo
import com.cytavel.userbundle.business.traveldata.view.TravelChartView
import com.cytavel.userbundle.business.traveldata.view.TravelDataSceneView
import com.cytavel.userbundle.business.view.UserEmptyView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as the callback for the logout command, for both Lego instances and for the scene view's
 * tab and share clicks, so those components drive it through the overrides below.
 */
class TravelDataFragment : BaseFragment(), LogoutCommand.Callback, LegoCallback, TravelDataSceneView.OnClickListener {


    /**
     * Card returned for the driver summary module; created once, so each load of that module
     * reuses the same card.
     */
    private val driverSummaryCard by lazy {
        TravelDataSummaryCard()
    }
    /**
     * Typed copy of the last driver summary module data, or null when it was absent or could not
     * be converted; passed to the share page by shareSummary.
     */
    private var driverSummaryInfo: TravelDataDriverSummaryInfo? = null


    private val userSummaryCard by lazy {
        TravelDataSummaryCard(false)
    }
    /**
     * Last user summary data, set the same way as driverSummaryInfo and also passed on by
     * shareSummary.
     */
    private var userSummaryInfo: TravelDataUserSummaryInfo? = null


    /**
     * Maps each module from either Lego to a card by its moduleKey; a null entity, a null key or
     * an unknown key yields no card. Besides choosing cards it has side effects: the first summary
     * of each identity swaps the loading background for the page background, and the scene module
     * drives identity selection.
     */
    private val moduleProvider by lazy {
        object : IModuleProvider<ICard> {
            override fun provide(entity: ModuleEntity?): ICard? {
                if (entity == null) return null
                when (entity.moduleKey ?: return null) {
                    DRIVER_SUMMARY_MODULE_KEY -> {
                        // A null background marks the first summary load for this list, so the
                        // page background is set and the container's loading background removed
                        // only once.
                        if (driverRecyclerView!!.background == null) {
                            driverRecyclerView!!.background =
                                ContextCompat.getDrawable(
                                    context!!,
                                    R.drawable.bg_traveldata_page_main
                                )
                            view?.findViewById<FrameLayout>(R.id.containerView)?.background = null
                        }
                        // moduleData is serialised to JSON and parsed back with Gson to turn the
                        // generic module payload into the typed entity; any parse failure leaves
                        // the field null instead of failing the card lookup.
                        driverSummaryInfo = entity.moduleData?.let {
                            val gson = Gson()
                            try {
                                gson.fromJson<TravelDataDriverSummaryInfo>(
                                    gson.toJson(it),
                                    object : TypeToken<TravelDataDriverSummaryInfo>() {}.type
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                        return driverSummaryCard
                    }
                    DRIVER_DETAIL_MODULE_KEY -> {
                        // The driver detail module gets the card stored in userChartCard, which
                        // the scene branch builds from the driver register date and default tab;
                        // before scene data arrives a card made with no arguments is returned.
                        return userChartCard ?: TravelChartCard()
                    }
                    USER_SUMMARY_MODULE_KEY -> {
                        // Marks the user Lego as having delivered data, so later switches to the
                        // user identity only toggle visibility instead of starting it again.
                        userLoaded = true
                        if (userRecyclerView!!.background == null) {
                            userRecyclerView!!.background =
                                ContextCompat.getDrawable(
                                    context!!,
                                    R.drawable.bg_traveldata_page_main
                                )
                            view?.findViewById<FrameLayout>(R.id.containerView)?.background = null
                            // On the first user summary the user list replaces the driver list on
                            // screen.
                            driverRecyclerView!!.visibility = View.GONE
                            userRecyclerView!!.visibility = View.VISIBLE
                        }
                        userSummaryInfo = entity.moduleData?.let {
                            val gson = Gson()
                            try {
                                gson.fromJson<TravelDataUserSummaryInfo>(
                                    gson.toJson(it),
                                    object : TypeToken<TravelDataUserSummaryInfo>() {}.type
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                        return userSummaryCard
                    }
                    USER_DETAIL_MODULE_KEY -> {
                        userLoaded = true
                        // Mirrors the driver case: driverChartCard holds the card built from the
                        // user register date and default tab.
                        return driverChartCard ?: TravelChartCard()
                    }
                    // The scene module yields no card itself, since this branch falls through to
                    // return null; its data fills the header and sets up the identities instead.
                    SCENE_MODULE_KEY -> {
                        sceneInfo = entity.moduleData?.let {
                            val gson = Gson()
                            try {
                                gson.fromJson<TravelDataSceneInfo>(
                                    gson.toJson(it),
                                    object : TypeToken<TravelDataSceneInfo>() {}.type
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                        if (sceneInfo != null) {
                            sceneView?.visibility = android.view.View.VISIBLE
                            sceneView?.setData(sceneInfo!!)
                            // Chart cards are rebuilt on every scene load, replacing any earlier
                            // ones.
                            userChartCard = TravelChartCard(sceneInfo!!.driverRegisterDate, sceneInfo!!.driverDefaultTab)
                            driverChartCard = TravelChartCard(sceneInfo!!.userRegisterDate, sceneInfo!!.userDefaultTab)
                            //如果该用户同时具有普通用户和车主身份，在此更新driverDataProvider
                            if(sceneInfo!!.userIdentity.size > 1) {
                                // The driver provider was built with only the scene key, so the
                                // driver modules are requested now and reloaded from the network
                                // with the new keys.
                                driverDataProvider?.setModuleKeys(DRIVER_SUMMARY_MODULE_KEY, DRIVER_DETAIL_MODULE_KEY, DRIVER_SPECIAL_MOMENT_MODULE_KEY)
                                driverLego?.loadFromNet(true)
                                //默认切换到车主
                                switchIdentity(true)
                            } else {
                                //只有一个身份时展示普通用户
                                switchIdentity(false)
                            }
                        }
                        else {
                            // With no usable scene data the header is made INVISIBLE, keeping its
                            // space, and no identity switch happens, so the chart card fields stay
                            // as they were.
                            sceneView?.visibility = android.view.View.INVISIBLE
                        }
                    }
                    else -> return null
                }
                return null
            }
        }
    }


    /**
     * Views taken from the layout in initView; the non-null assertions elsewhere rely on initView
     * having run before any Lego callback or click.
     */
    private var driverRecyclerView: LegoRecyclerView? = null
    private var userRecyclerView: LegoRecyclerView? = null
    private var emptyView: UserEmptyView? = null
    private var sceneView: TravelDataSceneView? = null



    /**
     * driverLego is started in setupLego; userLego is only built there and is started on the first
     * switch to the user identity.
     */
    private var driverLego: Lego? = null
    private var userLego: Lego? = null

    // 标志数据是否是第一次加载页面
    private var firstShow = true

    // 数据提供者
    private var driverDataProvider: PlatformDataProviderV2? = null
    /**
     * Both providers send the same date, city and tab parameters and differ only in the module
     * keys they request.
     */
    private var userDataProvider: PlatformDataProviderV2? = null

    /**
     * Set only when scene data arrives; see the detail module branches for which identity uses
     * which card.
     */
    var driverChartCard: TravelChartCard? = null

    var userChartCard: TravelChartCard? = null

    //广告分析参数
    private var adSource: String = ""


    /**
     * Page view out is paired with the page view reported in onFragmentShow, both tagged with the
     * current identity.
     */
    override fun onFragmentHide() {
        super.onFragmentHide()
        reportPageViewOut()
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        // Each time the fragment becomes visible, the status bar is made transparent with dark
        // icons and the layout draws beneath it.
        ImmersionBar.with(requireActivity()).fitsSystemWindows(false)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .keyboardEnable(false)
            .init()
        if (firstShow) {
            firstShow = false
        }
        reportPageView()
    }

    /**
     * Opens the summary share page for the given identity with the scene and both summary objects,
     * any of which may be null, and reports the click with dataIdentity 0 for driver and 1 for
     * user.
     */
    override fun shareSummary(driverTrueUserFalse: Boolean) {
        val bundle = Bundle()
        bundle.putParcelable("summary_scene_data", sceneInfo)
        bundle.putBoolean("driverTrueUserFalse", driverTrueUserFalse)
        bundle.putParcelable("summary_driver_data", driverSummaryInfo)
        bundle.putParcelable("summary_user_data", userSummaryInfo)
        bundle.putInt(
            "dataIdentity",
            if (driverTrueUserFalse) TravelChartView.TRACK_KEY_DRIVER else TravelChartView.TRACK_KEY_USER
        )
        // Summary shares pass an empty dslType; openShare fills this key from the card title
        // instead.
        bundle.putString("dslType", "")
        TravelShareActivity.startActivity(
            context, TravelShareActivity.getDefaultType(), bundle
        )

        try {
            ClickButtonEvent("platform", "app_TravelDataInside", "TravelDataInside_shareClick")
                .putBusinessInfo(
                    "dataIdentity",
                    if (driverTrueUserFalse) 0 else 1
                )
                .let {
                    HiUBT.getInstance().track(it)
                }
        } catch (_: Exception) {

        }


    }


    /**
     * Called by the scene view and by moduleProvider; the new identity is stored first so
     * refreshes and page view reports follow it.
     */
    override fun switchIdentity(driverTrueUserFalse: Boolean) {
        driverIdentity = driverTrueUserFalse

        if (driverTrueUserFalse) {
            // 切换车主
            driverRecyclerView!!.visibility = View.VISIBLE
            userRecyclerView!!.visibility = View.GONE
            sceneView?.setRecyclerViewAndMore(driverRecyclerView!!)
        } else {
            // 切换用户
            if(!userLoaded) {
                view?.findViewById<FrameLayout>(R.id.containerView)?.setBackgroundResource(R.drawable.bg_traveldata_loading)
                userLego?.let {
                    it.start(legoCallback = this)
                }
            } else {
                driverRecyclerView!!.visibility = View.GONE
                userRecyclerView!!.visibility = View.VISIBLE
            }
            // The scene view is pointed at whichever list is now active.
            sceneView?.setRecyclerViewAndMore(userRecyclerView!!)
        }
        // Vibration on the driver summary card is stopped on every switch, in either direction.
        driverSummaryCard.stopVibration()

        try {
            ClickButtonEvent("platform", "app_TravelDataInside", "TravelDataInside_changeIdentityTabClick")
                .putBusinessInfo("dataIdentity", if (driverTrueUserFalse) 0 else 1)
                .let {
                    HiUBT.getInstance().track(it)
                }
        } catch (_: Exception) {

        }

    }

    override fun getContentViewId(): Int {
        return R.layout.user_fragment_traveldata
    }


    /**
     * Views are bound before setupLego, which needs both recycler views for its builders.
     */
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        rootView?.run {
            driverRecyclerView = findViewById(R.id.rvDriver)
            userRecyclerView = findViewById(R.id.rvUser)
            emptyView = findViewById(R.id.user_traveldata_empty_view)
            sceneView = findViewById(R.id.sceneView)
            sceneView?.mOnClickListener = this@TravelDataFragment
            findViewById<ImageView>(R.id.ivBackNetless)?.setOnClickListener {
                onBackClick(
                    it
                )
            }
            setupLego()
        }
        // adSource defaults to an empty string when the argument is missing, and is sent with
        // every page view event.
        adSource = this.arguments?.getString("adSource", "") ?: ""
    }

    /**
     * A back tap closes the host activity through closePage, wrapped in throttleClick.
     */
    private fun onBackClick(view: View) {
        throttleClick {
            closePage()
        }
    }

    /**
     * Called when the logout started by error code 103 in onError completes; opens the login
     * screen by class name, marking that it came from an invalid token.
     */
    override fun onLogoutFinish() {
        try {
            val intent = Intent()
            intent.setClassName(
                context!!,
                "com.cytavel.userbundle.business.login.LoginActivity"
            )
            intent.putExtra("isFromTokenInValid", true)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context!!.startActivity(intent)
        } catch (_: Exception) {

        }
    }

    override fun closePage() {
        (context as? Activity)?.finish()
    }

    override fun isDestroy(): Boolean {
        return super<BaseFragment>.isDestroy()
    }

    override fun onFailed(code: Int, message: String?) {
    }

    /**
     * Set by the user summary and user detail branches of moduleProvider; read by switchIdentity.
     */
    private var userLoaded = false

    override fun onLoadStart() {
    }

    /**
     * Both data ready and rendered hide loading and the empty view, so content shows on whichever
     * comes first.
     */
    override fun onDataReady() {
        showContent()
    }

    override fun onRendered() {
        showContent()
    }

    override fun onFinish() {
    }

    /**
     * Clears the loading state, reports the error and shows the empty view, whose refresh button
     * reloads the Lego of the current identity.
     */
    override fun onError(code: Int, message: String?) {
        hideLoading()
        view?.findViewById<FrameLayout>(R.id.containerView)?.background = null
        // When the user identity is selected, a driver list that is still visible is hidden.
        if(!driverIdentity) {
            if (driverRecyclerView?.visibility == View.VISIBLE) {
                driverRecyclerView?.visibility = View.GONE
            }
        }

        reportNetworkError(code, message)

        // Error code 103 starts the logout command; its completion calls onLogoutFinish.
        if (code == 103) {
            LogoutCommandImpl(context, this).execute()
        }

        if (emptyView != null) {
            emptyView!!.visibility = View.VISIBLE
            view?.findViewById<ConstraintLayout>(R.id.clHeader4Network)?.visibility = View.VISIBLE
            // The refresh callback is replaced on each error; it reads driverIdentity when tapped,
            // not when it is set.
            emptyView!!.viewClickCallback = (object : UserEmptyView.ViewClickCallback {
                override fun onClickRefreshBtn() {
                    showLoading()
                    val lego = if(driverIdentity) driverLego else userLego
                    lego?.loadFromNet()
                }
            })
        }
    }

    /**
     * While the empty view is visible, for example after a refresh tap, the container background
     * is left unchanged.
     */
    override fun showLoading() {
        if (emptyView?.visibility != View.VISIBLE) {
            view?.findViewById<FrameLayout>(R.id.containerView)?.setBackgroundResource(R.drawable.bg_traveldata_loading)
        }
        super.showLoading()
    }

    override fun hideLoading() {
        super.hideLoading()
    }

    /**
     * Sends a custom analytics event with the page key, the error code as text and the message,
     * using an empty string when the message is null.
     */
    private fun reportNetworkError(code: Int, message: String?) {
        CustomUbtEvent(
            "lego网络异常",
            "lego"
        )
            .putBusinessInfo("pageKey", "TRAVEL_DATA_V2")
            .putBusinessInfo("code", code.toString())
            .putBusinessInfo("msg", message ?: "")
            .let {
                HiUBT.getInstance().track(it)
            }
    }

    /**
     * Builds both data providers and Lego instances. Only the driver Lego is started here, and it
     * requests only the scene module, whose arrival decides which identity loads next.
     */
    private fun setupLego() {
        val localCityInfoService: ILocalCityInfoService? =
            HelloRouter.getService(ILocalCityInfoService::class.java)
        val localCityInfo: LocalCityInfo? = localCityInfoService?.getLocalCityInfo(context)
        // Today's date as eight digits, year then month then day, in the default locale and time
        // zone.
        val date = SimpleDateFormat("yyyyMMdd").format(Date())

        driverDataProvider = PlatformDataProviderV2(mActivity)
        driverDataProvider?.apply {
            putParam("detailTab", "WEEK")
            putParam("queryDate", date)
            // A missing city service or city info sends empty city and area codes rather than
            // skipping the parameters.
            putParam("cityCode", localCityInfo?.cityCode ?: "")
            putParam("adCode", localCityInfo?.adCode ?: "")
            setModuleKeys(SCENE_MODULE_KEY)
        }
        userDataProvider = PlatformDataProviderV2(mActivity)
        userDataProvider?.apply {
            putParam("detailTab", "WEEK")
            putParam("queryDate", date)
            putParam("cityCode", localCityInfo?.cityCode ?: "")
            putParam("adCode", localCityInfo?.adCode ?: "")
            setModuleKeys(USER_SUMMARY_MODULE_KEY, USER_DETAIL_MODULE_KEY, USER_SPECIAL_MOMENT_MODULE_KEY)
        }
        val driversLayoutConfig = object : LayoutConfig() {


            // Links whose url starts with share are handled here as driver shares and consumed by
            // returning true; the order list link is only tracked, then passed on to the default
            // handling like any other link.
            override fun interceptStartUrl(
                context: Context?,
                url: String?,
                source: String?,
                params: Any?
            ): Boolean {
                url?.run {
                    if (this.startsWith("share")) {
                        openShare(
                            context,
                            url,
                            source,
                            params,
                            TravelChartView.TRACK_KEY_DRIVER
                        )
                        return true
                    }
                }
                if (url == "cytavel://cytavel.com/order_list") {
                    ClickButtonEvent("platform", "app_TravelDataInside", "TravelDataInside_orderListClick")
                        .putBusinessInfo("dataIdentity", TravelChartView.TRACK_KEY_DRIVER)
                        .let {
                            HiUBT.getInstance().track(it)
                        }
                }

                return super.interceptStartUrl(context, url, source, params)
            }
        }
        // Layout mode comes from remote config, falling back to 12 when the value is absent.
        driversLayoutConfig.setLayoutMode(
            ConfigCenterManager.requireInstance().getModuleAccessor("Platform")
                .getNumber("lego_travel_config", 12)?.toInt() ?: 12
        )
        // The driver Lego is started immediately with this fragment as its callback.
        driverLego = Lego.Builder(driverRecyclerView!!)
            .setPageKey("TRAVEL_DATA_V2")
            .setLayoutConfig(driversLayoutConfig)
            .setModuleProvider(
                PrimaryCardProvider(
                    CardProvider(),
                    moduleProvider
                )
            )
            .setDataProvider(driverDataProvider!!)
            .setFooterHolder(LegoFooter(driverRecyclerView!!))
            .build()
            .start(legoCallback = this)

        // Same as the driver config, but tags shares and order list clicks with the user identity.
        val userLayoutConfig = object : LayoutConfig() {


            override fun interceptStartUrl(
                context: Context?,
                url: String?,
                source: String?,
                params: Any?
            ): Boolean {
                url?.run {
                    if (this.startsWith("share")) {
                        openShare(
                            context,
                            url,
                            source,
                            params,
                            TravelChartView.TRACK_KEY_USER
                        )
                        return true
                    }
                }
                if (url == "cytavel://cytavel.com/order_list") {
                    ClickButtonEvent("platform", "app_TravelDataInside", "TravelDataInside_orderListClick")
                        .putBusinessInfo("dataIdentity", TravelChartView.TRACK_KEY_USER)
                        .let {
                            HiUBT.getInstance().track(it)
                        }
                }

                return super.interceptStartUrl(context, url, source, params)
            }
        }
        userLayoutConfig.setLayoutMode(
            ConfigCenterManager.requireInstance().getModuleAccessor("Platform")
                .getNumber("lego_travel_config", 12)?.toInt() ?: 12
        )
        // Built without start; switchIdentity(false) starts it.
        userLego = Lego.Builder(userRecyclerView!!)
            .setPageKey("TRAVEL_DATA_V2")
            .setLayoutConfig(userLayoutConfig)
            .setModuleProvider(
                PrimaryCardProvider(
                    CardProvider(),
                    moduleProvider
                )
            )
            .setDataProvider(userDataProvider!!)
            .setFooterHolder(LegoFooter(userRecyclerView!!))
            .build()
    }

    /**
     * Hides loading and both the empty view and the network error header.
     */
    private fun showContent() {
        hideLoading()
        emptyView?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.clHeader4Network)?.visibility = View.GONE
    }


    /**
     * Copies the share fields from the link params into a Bundle for the order share page. Each
     * value is stored as its toString text, and a missing key stores null.
     */
    private fun openShare(
        context: Context?,
        url: String?,
        source: String?,
        params: Any?,
        dataIdentity: Int
    ) {
        val paramsMap = params as HashMap<String?, Any?>
        val bundle = Bundle()
        bundle.putString("shareIcon", paramsMap["shareIcon"]?.toString())
        bundle.putString("tripShareCardTitle", paramsMap["tripShareCardTitle"]?.toString())
        bundle.putString("shareWechatContent", paramsMap["shareWechatContent"]?.toString())
        bundle.putString("start", paramsMap["start"]?.toString())
        bundle.putString("end", paramsMap["end"]?.toString())
        bundle.putString("copywriting", paramsMap["copywriting"]?.toString())
        bundle.putString("unit", paramsMap["unit"]?.toString())
        bundle.putString("shareQRCode", paramsMap["shareQRCode"]?.toString())
        bundle.putString("shareTrackUrl", paramsMap["shareTrackUrl"]?.toString())
        bundle.putString("feedTagGuid", paramsMap["feedTagGuid"]?.toString())
        bundle.putString("feedTagName", paramsMap["feedTagName"]?.toString())
        bundle.putInt("dataIdentity", dataIdentity)
        // dslType is the code toTimeCode derives from the card title; the same code is sent with
        // the click event.
        bundle.putString(
            "dslType",
            toTimeCode(paramsMap["title"]?.toString())
        )

        ClickButtonEvent("platform", "app_TravelDataInside", "TravelDataInside_dslCardShareClick")
            .putBusinessInfo("dslType", toTimeCode(paramsMap["title"]?.toString()))
            .putBusinessInfo("dataIdentity", dataIdentity)
            .let {
                HiUBT.getInstance().track(it)
            }

        // headUrl is added only when scene data with a head image URL has loaded.
        if (sceneInfo != null && sceneInfo!!.headImageUrl != null) {
            bundle.putString("headUrl", sceneInfo?.headImageUrl)
        }
        TravelShareActivity.startActivity(
            this.context,
            TravelShareActivity.getTypeOrder(), bundle
        )
    }

    /**
     * dataIdentity is 0 for driver and 1 for user; since driverIdentity starts true, a report
     * before any switch counts as driver.
     */
    private fun reportPageView() {
        try {
            PageViewEvent("platform", "app_TravelDataInside")
                .putBusinessInfo("adSource", adSource)
                .putBusinessInfo("dataIdentity", if (driverIdentity) 0 else 1)
                .let {
                    HiUBT.getInstance().track(it)
                }
        } catch (_: Exception) {

        }
    }

    private fun reportPageViewOut() {
        try {
            PageViewOutEvent("platform", "app_TravelDataInside")
                .putBusinessInfo("adSource", adSource)
                .putBusinessInfo("dataIdentity", if (driverIdentity) 0 else 1)
                .let {
                    HiUBT.getInstance().track(it)
                }
        } catch (_: Exception) {

        }
    }

    /**
     * Shares a screenshot at imgPath; the identity comes from which list is visible rather than
     * from driverIdentity.
     */
    fun shareImage(imgPath: String) {
        val bundle = Bundle()
        bundle.putString("imgPath", imgPath)
        bundle.putInt(
            "dataIdentity",
            if (userRecyclerView!!.visibility == View.VISIBLE) TravelChartView.TRACK_KEY_USER else TravelChartView.TRACK_KEY_DRIVER
        )
        bundle.putParcelable("summary_scene_data", sceneInfo)
        TravelShareActivity.startActivity(
            context,
            TravelShareActivity.getTypeScreenshot(), bundle
        )
    }

    /**
     * Maps a card title to a code from 0 to 5 by the first listed keyword it contains, checked in
     * order; null, empty or unmatched titles give an empty string. For example, a title containing
     * both the first and third keywords yields 0, because the first check wins.
     */
    fun toTimeCode(time: String?): String {
        time?.let {
            if (TextUtils.isEmpty(it)) return ""
            return when {
                it.contains("最早") -> {
                    "0"
                }
                it.contains("最晚") -> {
                    "1"
                }
                it.contains("最远") -> {
                    "2"
                }
                it.contains("最多消耗") -> {
                    "3"
                }
                it.contains("最多减排") -> {
                    "4"
                }
                it.contains("最多赚") -> {
                    "5"
                }
                else -> {
                    ""
                }
            }
        }
        return ""
    }


    /**
     * Last parsed scene data, or null; read by both share paths and set only by the scene module
     * branch.
     */
    private var sceneInfo: TravelDataSceneInfo? = null

    /**
     * True while the driver identity is shown; starts true.
     */
    private var driverIdentity: Boolean = true

    /**
     * Module keys that moduleProvider dispatches on and that the data providers request.
     */
    companion object {

        const val SCENE_MODULE_KEY = "scene_module"

        const val DRIVER_SUMMARY_MODULE_KEY = "driver_summary_module"
        const val USER_SUMMARY_MODULE_KEY = "user_summary_module"

        const val DRIVER_DETAIL_MODULE_KEY = "driver_detail_module"
        const val USER_DETAIL_MODULE_KEY = "user_detail_module"

        const val DRIVER_SPECIAL_MOMENT_MODULE_KEY = "driver_special_moment_module"
        const val USER_SPECIAL_MOMENT_MODULE_KEY = "user_special_moment_module"
    }
}

/**
 * 将文字中的单位字符（优先 w，其次 k）设置为指定字号
 */
fun buildSizedUnitText(text: String, size: Int): SpannableString {
    // Picks the first w when present, otherwise the first k, so in 5k2w the w at index 3 is chosen
    // even though the k comes earlier.
    val wIndex = when {
        text.contains("w") -> {
            text.indexOf("w")
        }
        text.contains("k") -> {
            text.indexOf("k")
        }
        else -> {
            -1
        }
    }
    val spannableString = SpannableString(text)
    // Only that one character gets the AbsoluteSizeSpan, whose size is in pixels; for 1.2w with
    // size 20 the span covers index 3 to 4, and the rest keeps the view's text size.
    if (wIndex != -1) {
        try {
            spannableString?.setSpan(
                    AbsoluteSizeSpan(size),
                    wIndex,
                    wIndex + 1,
                    0
            )
        } catch (e: Exception) {
        }
    }
    return spannableString
}
