/*
 * Presenter for the "me" page that shows cached data first and then replaces it with fresh network
 * data. On construction it registers for message-count, account and mobile-change events, then
 * reads header, mine, game, page, recent-game and VIP data from MePageCacheHelper and pushes it to
 * the view before calling initViews. Each onResume starts independent coroutine or callback loads.
 * A successful load stores its result in a field, saves it to the cache, binds the matching script
 * manager where there is one, and updates the view. Click handlers read those fields, log a click
 * through UbtUtil and mostly gate navigation behind requireLogin. onDestroy undoes the
 * registrations made in init.
 */
package com.cytavel.userbundle.business.me.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.RxUtils
import com.cytavel.imageloader.constant.Config
import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.engine.service.IDataProvider
import com.cytavel.library.lego.engine.service.RequestParam
import com.cytavel.library.lego.service.api.PlatformDataProviderV2
import com.cytavel.majia.R
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.networking.http.core.awaitResponse
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.UserServiceManager
import com.cytavel.user.service.services.localcity.ILocalCityInfoService
import com.cytavel.user.service.services.message.IMessageChangeObserver
import com.cytavel.user.service.services.message.IUserMessageService
import com.cytavel.userbundle.business.changenickname.ChangeNickNameActivity
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.userbundle.business.login.requireLogin
import com.cytavel.userbundle.business.me.helper.MePageCacheHelper
import com.cytavel.userbundle.business.me.helper.MePageScriptManager
import com.cytavel.userbundle.business.me.model.api.GameInfoRequest
import com.cytavel.userbundle.business.me.model.api.MeHeaderInfoRequest
import com.cytavel.userbundle.business.me.model.api.MePageInfoRequest
import com.cytavel.userbundle.business.me.model.api.MineInfoRequest
import com.cytavel.userbundle.business.me.model.api.RecentGameInfoRequest
import com.cytavel.userbundle.business.me.model.api.VipRemindInfoRequest
import com.cytavel.userbundle.business.me.model.entity.GameInfo
import com.cytavel.userbundle.business.me.model.entity.GridInfo
import com.cytavel.userbundle.business.me.model.entity.MeHeaderInfo
import com.cytavel.userbundle.business.me.model.entity.MeMayiEnegyInfo
import com.cytavel.userbundle.business.me.model.entity.MePageInfo
import com.cytavel.userbundle.business.me.model.entity.NoticeInfo
import com.cytavel.userbundle.business.me.model.entity.RecentGameResp
import com.cytavel.userbundle.business.me.model.entity.ScriptInfo
import com.cytavel.userbundle.business.me.model.service.MePageService
import com.cytavel.userbundle.business.menu.model.entity.MineInfo
import com.cytavel.userbundle.business.setinfo.SetInfoActivity
import com.cytavel.atlas.business.setting.SettingActivity
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataEntranceInfo
import com.cytavel.userbundle.business.unreadmessage.MessageIMActivity
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.receiver.ChangeMobileReceiver
import com.meituan.android.walle.WalleChannelReader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.io.Serializable

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * One instance receives presenter calls from the view, account events, message-count changes and
 * the mobile-change callback, so all of them share the fields below.
 */
class MePagePresenterImpl(
    context: Context,
    view: MePagePresenter.View?) : AbstractPresenter(context, view), IAccountService.Observer, IMessageChangeObserver,
    MePagePresenter, ChangeMobileReceiver.OnChangeMobileCallback {

    /**
     * Every successful load writes here and the applyCached methods read it back at construction,
     * so the page shows the last known data before any request finishes.
     */
    private lateinit var cacheHelper: MePageCacheHelper
    /**
     * The info fields hold the data last rendered. Click handlers read them, so a click before any
     * data is loaded, or after onLogout, finds null and does nothing.
     */
    private var pageInfo: MePageInfo? = null
    private var mineInfo: MineInfo? = null
    private var headerInfo: MeHeaderInfo? = null
    private var gameInfo: GameInfo? = null
    private var noticeInfo: NoticeInfo? = null
    /**
     * This is set from the cached or fresh recent-game response and handed to WebStarter by
     * onMoreGameClick even while it is still null.
     */
    private var gameCenterUrl: String? = null

    /**
     * There is one script manager per grid section (main, recommend, more, recent). Each is bound
     * to its section's grid list and script list, and its onGridClick is called when a grid in
     * that section is tapped.
     */
    private lateinit var mainScriptManager: MePageScriptManager
    private lateinit var recommendScriptManager: MePageScriptManager
    private lateinit var moreScriptManager: MePageScriptManager
    private lateinit var recentScriptManager: MePageScriptManager
    private lateinit var changeMobileReceiver: ChangeMobileReceiver

    /**
     * All view calls go through a safe call, so a null view turns rendering into a no-op while the
     * data is still stored and cached.
     */
    var view: MePagePresenter.View? = null

    /**
     * The managers and cacheHelper must be assigned before the applyCached calls, because reading
     * an unassigned lateinit property throws UninitializedPropertyAccessException.
     */
    init {
        this.view = view
        recommendScriptManager = MePageScriptManager(context.applicationContext)
        moreScriptManager = MePageScriptManager(context.applicationContext)
        recentScriptManager = MePageScriptManager(context.applicationContext)
        cacheHelper = MePageCacheHelper(context.applicationContext)
        mainScriptManager = MePageScriptManager(context.applicationContext)
        registerMessageObserver()
        changeMobileReceiver = ChangeMobileReceiver()
        changeMobileReceiver.setCallback(this)
        // The same receiver instance must be passed to unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(changeMobileReceiver, IntentFilter("com.talrelia.mobile.change"))
        HelloRouter.getService(IAccountService::class.java)?.registerObserver(this)
        // Cached data is shown right away; fresh data is requested in onResume.
        applyCachedHeaderInfo()
        applyCachedMineInfo()
        applyCachedGameInfo()
        applyCachedPageInfo()
        applyCachedRecentGame()
        applyCachedVipInfo()
        this.view?.initViews()
    }


    private fun registerMessageObserver() {
        UserServiceManager.getUserModuleService()?.messageService?.registerObserver(this)
    }

    /**
     * Storing the header here lets onHeaderFunctionClick index the same menu the view shows. A
     * null header renders an empty menu.
     */
    private fun renderHeaderMenu(headerInfo: MeHeaderInfo?) {
        this.headerInfo = headerInfo
        view?.showHeaderMenu(headerInfo?.headerMenu ?: emptyList())
    }


    /**
     * When the user is logged out this opens the login screen. When logged in but mineInfo is
     * still null, for example with no cache and no finished load, nothing happens.
     */
    override fun onAccountInfoClick() {
        UbtUtil.addPlatformClickBtn("app_myAccount", "myInformation")
        if (!isLogin) {
            LoginActivity.start(context)
        } else {
            if (mineInfo != null) {
                UbtUtil.addClickBtn("APP_个人中心页", "APP_个人信息", "个人中心", null)
                val infoIntent = Intent(context, SetInfoActivity::class.java)
                // The cast throws ClassCastException if MineInfo does not implement Serializable.
                infoIntent.putExtra("mineInfo", mineInfo as Serializable)
                context.startActivity(infoIntent)
            }
        }
    }

    /**
     * The index is checked with getOrNull after login passes. For example, with a 3-item menu and
     * index 5 the block returns without navigating.
     */
    override fun onHeaderFunctionClick(index: Int) {
        headerInfo?.headerMenu?.let {

            context.requireLogin {
                val headerFunction = it.getOrNull(index) ?: return@requireLogin
                WebStarter.from(context).url(headerFunction.url).start()
            }
        }
    }


    /**
     * With a non-empty address and a live presenter, the avatar loads asynchronously with a circle
     * crop and a placeholder chosen by sex. Otherwise a local drawable is chosen at once: 0 gives
     * man, 1 gives woman, and anything else gives neutral, so loadAvatar("", -1) shows the neutral
     * image.
     */
    private fun loadAvatar(address: String?, sex: Int) {
        if (!TextUtils.isEmpty(address) && !isDestroy) {
            val strate = ImageStrategy.placeholder(getAvatarPlaceholder(sex))
                .scale(Config.SCALE.CIRCLE_CORP)
                .load(address)
            // Results are moved to the main thread before they reach the view.
            RxUtils.loadDrawable(strate, context).observeOn(AndroidSchedulers.mainThread()).`as`(autoDispose())
                .subscribe(Consumer<Drawable> {
                    onAvatarLoaded(it)
                }, Consumer<Throwable> {
                    onAvatarLoadError(sex, it)
                })
        } else {
            // This branch also runs for a non-empty address once the presenter is destroyed, and
            // it still calls the view.
            val drawable = when (sex) {
                0 -> context.resources.getDrawable(R.drawable.user_headimg_man)
                1 -> context.resources.getDrawable(R.drawable.user_headimg_woman)
                else -> context.resources.getDrawable(R.drawable.user_headimg_nuetral)
            }
            view?.showAvatar(drawable)
        }
    }

    /**
     * A null drawable is ignored, so whatever avatar is already shown stays.
     */
    private fun onAvatarLoaded(it: Drawable?) {
        if (it != null) {
            view?.showAvatar(it)
        }
    }

    /**
     * On failure the placeholder from the same sex mapping is shown through showDefaultAvatar.
     */
    private fun onAvatarLoadError(sex: Int, throwable: Throwable) {
        val avatarPlaceholder = getAvatarPlaceholder(sex)
        view?.showDefaultAvatar(avatarPlaceholder)
    }

    /**
     * The manager gets its grid and script lists first, then runs its scripts. A null manager
     * skips both steps.
     */
    private fun bindScriptManager(list1: List<GridInfo>?, list2: List<ScriptInfo>?, manager: MePageScriptManager?) {
        manager?.bindData(list1, list2)
        manager?.runScripts()
    }

    private fun getAvatarPlaceholder(sex: Int): Int {
        return when (sex) {
            0 -> R.drawable.user_headimg_man
            1 -> R.drawable.user_headimg_woman
            else -> R.drawable.user_headimg_nuetral
        }
    }

    /**
     * The click is logged before the URL check, so a grid with an empty URL is still tracked but
     * opens nothing. The script manager hears about the click only after login passes, just before
     * the web page opens.
     */
    override fun onRecommendGridClick(gridInfo: GridInfo) {
        UbtUtil.addPlatformClickBtn("app_myAccount", "recommendation", mapOf("ItemName" to (gridInfo.mainTitle ?: "")))
        if (!gridInfo.url.isNullOrEmpty()) {
            context.requireLogin {
                recommendScriptManager.onGridClick(gridInfo)
                WebStarter.from(context).url(gridInfo.url).start()
            }
        }

    }

    /**
     * After login passes, this routes to "/ride_list".
     */
    override fun onOrderListClick() {
        UbtUtil.addPlatformClickBtn("app_myAccount", "myOrder")
        context.requireLogin {
            HelloRouter.navigate(context, "/ride_list")
        }
    }

    override fun onMoreGridClick(gridInfo: GridInfo) {

        UbtUtil.addPlatformClickBtn("app_myAccount", "more", mapOf("ItemName" to (gridInfo.mainTitle ?: "")))
        if (!gridInfo.url.isNullOrEmpty()) {
            context.requireLogin {
                moreScriptManager.onGridClick(gridInfo)
                WebStarter.from(context).url(gridInfo.url).start()
            }
        }
    }

    /**
     * There is no login gate here. The return inside let leaves onGameClick when youHyouCUrl is
     * null, and a null gameInfo skips the block.
     */
    override fun onGameClick() {

        UbtUtil.addPlatformClickBtn("app_myAccount", "game")
        gameInfo?.let {
            val url = it.youHyouCUrl ?: return
            WebStarter.from(context).url(url).start()
        }


    }

    override fun onRecentGameClick(gridInfo: GridInfo) {
        UbtUtil.addPlatformClickBtn("app_myAccount", "mygame", mapOf("ItemName" to (gridInfo.mainTitle ?: "")))
        if (!gridInfo.url.isNullOrEmpty()) {
            context.requireLogin {
                recentScriptManager.onGridClick(gridInfo)
                WebStarter.from(context).url(gridInfo.url).start()
            }
        }
    }

    /**
     * The mobile-change broadcast updates the in-memory mineInfo and the cache only. The view is
     * not redrawn, so the new number appears the next time showMineInfo runs.
     */
    override fun callback(mobile: String?) {
        mineInfo?.mobilePhone = mobile
        cacheHelper.saveMineInfo(mineInfo)
    }

    /**
     * This reverses each registration from init. The callback is cleared before the receiver is
     * unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        changeMobileReceiver.setCallback(null)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(changeMobileReceiver)
        UserServiceManager.getUserModuleService()?.messageService?.unRegisterObserver(this)
        HelloRouter.getService(IAccountService::class.java)?.unregisterObserver(this)
    }


    /**
     * An empty mainModule returns early. Otherwise the script manager is told about item 0 before
     * openMainEntrance checks login, so it is notified even if login is then refused.
     */
    override fun onFirstMainEntranceClick() {
        pageInfo?.mainModule?.let {
            if (it.isEmpty()) {
                return
            }
            mainScriptManager.onGridClick(it[0])
            openMainEntrance(it[0])
        }
    }

    /**
     * Two items are needed here. For example, with a mainModule of size 1, size <= 1 holds and the
     * click is ignored.
     */
    override fun onSecondMainEntranceClick() {
        pageInfo?.mainModule?.let {
            if (it.size <= 1) {
                return
            }
            mainScriptManager.onGridClick(it[1])
            openMainEntrance(it[1])
        }
    }

    /**
     * gameCenterUrl is null when no recent-game response with a center URL has been seen.
     */
    override fun onMoreGameClick() {

        UbtUtil.addPlatformClickBtn("app_myAccount", "mygame_more")
        context.requireLogin {
            WebStarter.from(context).url(gameCenterUrl).start()
        }

    }

    /**
     * Settings open without any login check.
     */
    override fun onSettingsClick() {

        UbtUtil.addPlatformClickBtn("app_myAccount", "settings")
        val settingIntent = Intent(context, SettingActivity::class.java)
        context.startActivity(settingIntent)
    }

    override fun onMessageClick() {

        UbtUtil.addPlatformClickBtn("app_myAccount", "message")
        context.requireLogin {
            context.startActivity(Intent(context, MessageIMActivity::class.java))
        }
    }


    /**
     * Only a null URL is filtered here, unlike the grid handlers, which also skip empty URLs.
     */
    private fun openMainEntrance(gridInfo: GridInfo) {

        UbtUtil.addPlatformClickBtn("app_myAccount", "mainFunction", mapOf("ItemName" to (gridInfo.mainTitle ?: "")))
        val url = gridInfo.url
        if (url != null) {
            context.requireLogin {
                WebStarter.from(context).url(url).start()
            }
        }
    }


    /**
     * The eight loads run independently and none waits for another. They can finish in any order,
     * and each writes only its own field and view area.
     */
    override fun onResume() {
        loadMineInfo()
        loadHeaderInfo()
        loadGameInfo()
        loadVipRemindInfo()
        loadPageInfo()
        loadRecentGameInfo()
        fetchAntEnergyInfo()
        loadTravelDataEntrance()
    }


    /**
     * City and ad codes come from the local city service. If that service is missing, the request
     * is sent with null codes.
     */
    private fun loadPageInfo() {
        coroutine.launch {
            val localCityInfo = HelloRouter.getService(ILocalCityInfoService::class.java)?.getLocalCityInfo(context)
            val meHeaderInfoRequest = MePageInfoRequest()
            meHeaderInfoRequest.cityCode = localCityInfo?.cityCode
            meHeaderInfoRequest.adCode = localCityInfo?.adCode
            val meService = UserNetClient.createService(MePageService::class.java)
            val mePageInfo = await<HiResponse<MePageInfo>>(
                meService.getPageInfo(meHeaderInfoRequest),
                this@MePagePresenterImpl
            )
            // On failure nothing is touched, so the render from the cache stays. On success
            // pageInfo is replaced and cached even when data is null.
            if (mePageInfo.isSuccess) {
                pageInfo = mePageInfo.data
                cacheHelper.savePageInfo(pageInfo)

                // Main scripts are bound only when both the main module and its script list exist.
                // Recommend and more are bound whenever their grid list is non-empty, even if
                // their script list is null.
                if (pageInfo != null && pageInfo?.mainModule != null && pageInfo?.mainScriptList != null) {
                    bindScriptManager(pageInfo?.mainModule, pageInfo?.mainScriptList, mainScriptManager)
                }
                view?.showMainModule(pageInfo?.mainModule)
                val recommend = pageInfo?.newRecommend
                val more = pageInfo?.newMore
                if (recommend.isNullOrEmpty()) {
                    view?.setRecommendVisible(false)
                } else {
                    bindScriptManager(recommend, pageInfo?.recommendScriptList, recommendScriptManager)
                    view?.setRecommendVisible(true)
                    view?.showRecommendList(recommend)
                }
                if (more.isNullOrEmpty()) {
                    view?.setMoreVisible(false)
                } else {
                    bindScriptManager(more, pageInfo?.moreScriptList, moreScriptManager)
                    view?.setMoreVisible(true)
                    view?.showMoreList(more)
                }
            }
        }
    }

    /**
     * An error passes null to the view. Success while logged out shows the default entrance
     * without parsing anything. Success while logged in parses the first module, and empty modules
     * or a parse failure pass null.
     */
    private fun loadTravelDataEntrance() {

        PlatformDataProviderV2(context).requestData(RequestParam("TRAVEL_DATA_V2", arrayOf("trip_entrance_module_v2")), object : IDataProvider.DataCallback {
            override fun onError(code: Int, msg: String?) {
                view?.showTravelDataEntrance(null)
            }

            override fun onSuccess(modules: MutableList<ModuleEntity>) {

                if (!isLogin) {
                    view?.showTravelDataEntrance(TravelDataEntranceInfo.defaultData())
                    return
                }
                val moduleEntity = modules.getOrNull(0)
                val module = moduleEntity?.moduleData?.run {
                    try {
                        val gson = Gson()
                        // Serialising moduleData to JSON and reading it back turns the untyped
                        // module payload into a TravelDataEntranceInfo.
                        gson.fromJson<TravelDataEntranceInfo>(
                            gson.toJson(this),
                            object : TypeToken<TravelDataEntranceInfo>() {}.type
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                view?.showTravelDataEntrance(module)
            }

        })
    }

    /**
     * The login callbacks do nothing, and no data is reloaded from them.
     */
    override fun onLoginSuccess() {
    }

    /**
     * This applies the same visibility rules as loadPageInfo but binds no script managers. Scripts
     * therefore run only after a fresh page response.
     */
    private fun applyCachedPageInfo() {
        pageInfo = cacheHelper.getPageInfo()
        view?.showMainModule(pageInfo?.mainModule)
        val recommend = pageInfo?.newRecommend
        val more = pageInfo?.newMore
        if (recommend.isNullOrEmpty()) {
            view?.setRecommendVisible(false)
        } else {
            view?.setRecommendVisible(true)
            view?.showRecommendList(recommend)
        }
        if (more.isNullOrEmpty()) {
            view?.setMoreVisible(false)
        } else {
            view?.setMoreVisible(true)
            view?.showMoreList(more)
        }
    }


    override fun onLoginCancel() {
    }

    override fun onLoginFailure() {
    }

    /**
     * Cache and fields are cleared but the view is not redrawn here. Handlers that read these
     * fields find null until the next load fills them.
     */
    override fun onLogout() {
        cacheHelper.clear()
        gameInfo = null
        mineInfo = null
        headerInfo = null
        pageInfo = null
        noticeInfo = null
        gameCenterUrl = null
    }

    /**
     * A count of 0 asks the push-message service for a status. Status 0 gives showMessageCount(0,
     * 0), and status 1 gives showMessageCount(1, 1) and stores true in the preferences. A non-zero
     * count, for example 3, gives showMessageCount(3, 0).
     */
    override fun onMessageCountChange(messageCount: Int, activityStatus: Boolean) {
        if (messageCount == 0) {
            val userMessageService = HelloRouter.getService(IUserMessageService::class.java)
            // The presenter's context must be an Activity here, or the cast throws
            // ClassCastException.
            userMessageService?.queryUserPushMsg(context as Activity) { status ->
                view?.showMessageCount(status!!, if (status == 0) 0 else 1)
                SPHandle.getInstance(
                    context,
                    "sp_user_msg_center"
                ).putBoolean(
                    "key_sp_user_msg_center_has_user_push_msg", status == 1
                )
            }
        } else {
            view?.showMessageCount(messageCount, 0)
        }
    }

    /**
     * The list and the more-game button are shown or hidden independently. With no cached response
     * both are hidden. gameCenterUrl is set only from a non-empty URL.
     */
    private fun applyCachedRecentGame() {
        val resp = cacheHelper.getRecentGameResp()
        val gameList = resp?.gameList
        val centerUrl = resp?.gameCenterUrl
        if (gameList.isNullOrEmpty()) {
            view?.setRecentGameVisible(false)
        } else {
            view?.setRecentGameVisible(true)
            view?.showRecentGameList(gameList)
        }
        if (centerUrl.isNullOrEmpty()) {
            view?.setMoreGameVisible(false)
        } else {
            view?.setMoreGameVisible(true)
            this.gameCenterUrl = centerUrl
        }
    }

    /**
     * A null channel from WalleChannelReader is sent as "".
     */
    private fun loadRecentGameInfo() {
        coroutine.launch {
            val meHeaderInfoRequest = RecentGameInfoRequest()
            meHeaderInfoRequest.walleChannel = WalleChannelReader.getChannel(context.applicationContext) ?: ""
            val meService = UserNetClient.createService(MePageService::class.java)
            val meRecentGameInfo = await<HiResponse<RecentGameResp>>(meService.getRecentGameInfo(meHeaderInfoRequest), this@MePagePresenterImpl)
            // The whole response is cached even when its game list is empty. gameCenterUrl and the
            // more-game button are updated only when the list is non-empty, so an empty list
            // leaves the button in its earlier state.
            if (meRecentGameInfo.isSuccess) {
                val resp: RecentGameResp = meRecentGameInfo.data
                val gameList = resp.gameList
                cacheHelper.saveRecentGame(resp)
                if (!gameList.isNullOrEmpty()) {
                    view?.setRecentGameVisible(true)
                    gameCenterUrl = resp.gameCenterUrl
                    bindScriptManager(gameList, resp.subScriptList, recentScriptManager)
                    view?.setMoreGameVisible(!gameCenterUrl.isNullOrEmpty())
                    view?.showRecentGameList(gameList)
                } else {
                    view?.setRecentGameVisible(false)
                }
            } else {
                view?.setRecentGameVisible(false)
            }
        }
    }

    /**
     * This acts only when noticeInfo and its deepLink are both non-null, and then only after login
     * passes.
     */
    override fun onNoticeClick() {
        noticeInfo?.deepLink?.let { deepLink ->
            context.requireLogin { WebStarter.from(context).url(deepLink).start() }
        }
    }

    override fun onNameClick() {
        UbtUtil.addPlatformClickBtn("app_myAccount", "name")
        if (!isLogin) {
            LoginActivity.start(context)
        } else {
            ChangeNickNameActivity.start(context)
        }
    }

    /**
     * The nickname is redrawn from the in-memory mineInfo without any new request. A null mineInfo
     * shows nothing.
     */
    override fun refreshNickname() {
        mineInfo?.let {
            view?.showNickName(it.nickName)

        }

    }


    /**
     * The game entry is visible whenever cached data exists, even without an icon. The icon is
     * shown only for a non-empty URL.
     */
    private fun applyCachedGameInfo() {
        gameInfo = cacheHelper.getGameInfo()
        view?.setGameVisible(gameInfo != null)
        gameInfo?.let {
            val iconUrl = it.youHyouCIcon
            if (!iconUrl.isNullOrEmpty()) {
                view?.showGameIcon(iconUrl)
            }
        }
    }

    /**
     * A success replaces and caches gameInfo. A token error hides the entry. Any other failure
     * leaves the cached state as it is.
     */
    private fun loadGameInfo() {
        coroutine.launch {
            val meHeaderInfoRequest = GameInfoRequest()
            val meService = UserNetClient.createService(MePageService::class.java)
            val mineInfo = await<HiResponse<GameInfo>>(meService.getGameInfo(meHeaderInfoRequest), this@MePagePresenterImpl)
            if (mineInfo.isSuccess) {
                gameInfo = mineInfo.data
                cacheHelper.saveGameInfo(gameInfo)
                view?.setGameVisible(gameInfo != null)
                gameInfo?.let {
                    val iconUrl = it.youHyouCIcon
                    if (!iconUrl.isNullOrEmpty()) {
                        view?.showGameIcon(iconUrl)
                    }
                }
            } else if (mineInfo.isTokenError) {
                view?.setGameVisible(false)
            }

        }
    }

    /**
     * Cached menu items are shown with dot and shimmerAnim turned off, so only a fresh response
     * can turn them on.
     */
    private fun applyCachedHeaderInfo() {
        val header = cacheHelper.getHeaderInfo()
        header?.headerMenu?.forEach {
            it.dot = false
            it.shimmerAnim = false
        }
        header?.apply { renderHeaderMenu(this) }

    }

    /**
     * A token error renders MeHeaderInfo.defaultData() without caching it. Any other failure keeps
     * the cached menu.
     */
    private fun loadHeaderInfo() {
        coroutine.launch {
            val localCityInfo = HelloRouter.getService(ILocalCityInfoService::class.java)?.getLocalCityInfo(context)
            val meHeaderInfoRequest = MeHeaderInfoRequest()
            meHeaderInfoRequest.cityCode = localCityInfo?.cityCode
            meHeaderInfoRequest.adCode = localCityInfo?.adCode
            val meService = UserNetClient.createService(MePageService::class.java)
            val headerInfo = await<HiResponse<MeHeaderInfo>>(meService.getHeaderInfo(meHeaderInfoRequest), this@MePagePresenterImpl)
            if (headerInfo.isSuccess) {
                cacheHelper.saveHeaderInfo(headerInfo.data)
                renderHeaderMenu(headerInfo.data)
            } else if (headerInfo.isTokenError) {
                renderHeaderMenu(MeHeaderInfo.defaultData())
            }
        }
    }

    /**
     * The avatar loads only when cached info exists. Otherwise showMineInfo receives null.
     */
    private fun applyCachedMineInfo() {
        mineInfo = cacheHelper.getMineInfo()
        view?.showMineInfo(mineInfo)
        mineInfo?.run { loadAvatar(headPortrait, sex) }
    }

    /**
     * The response is cached before the isDestroy check, so fresh data is saved even if the page
     * is destroyed during the request.
     */
    private fun loadMineInfo() {
        coroutine.launch {
            val meHeaderInfoRequest = MineInfoRequest()
            val meService = UserNetClient.createService(MePageService::class.java)
            val mineInfo = await<HiResponse<MineInfo>>(meService.geMineInfo(meHeaderInfoRequest), this@MePagePresenterImpl)
            if (mineInfo.isSuccess) {
                this@MePagePresenterImpl.mineInfo = mineInfo.data
                cacheHelper.saveMineInfo(this@MePagePresenterImpl.mineInfo)
                if (isDestroy) {
                    return@launch
                }
                view?.showMineInfo(this@MePagePresenterImpl.mineInfo)
                this@MePagePresenterImpl.mineInfo?.run { loadAvatar(headPortrait, sex) }
            } else if (mineInfo.isTokenError) {
                loadAvatar("", -1)
                view?.showMineInfo(MineInfo.defaultData())
            }
            // This check runs apart from the branches above: a failed call with code -10001 also
            // shows an error message.
            if (mineInfo.isApiFailed && mineInfo.code == -10001) {
                view?.showError("网络异常，请稍后重试")
            }
        }
    }

    private fun applyCachedVipInfo() {
        view?.showVipInfo(cacheHelper.getVipInfo())
    }

    /**
     * A successful VIP result is cached. A token error clears the VIP info without calling
     * showVipRemind.
     */
    private fun loadVipRemindInfo() {
        // This load uses the awaitResponse extension, unlike the other loads, which call await
        // with the presenter as an argument.
        coroutine.launch {
            val meHeaderInfoRequest = VipRemindInfoRequest()
            val meService = UserNetClient.createService(MePageService::class.java)
            val vipInfoResult = meService.getVipRemindInfo(meHeaderInfoRequest).awaitResponse()
            // On success, showVipInfo is called before showVipRemind, both with the same data.
            if (vipInfoResult.isSuccess) {
                cacheHelper.saveVipInfo(vipInfoResult.data)
                view?.showVipInfo(vipInfoResult.data)
                view?.showVipRemind(vipInfoResult.data)
            } else if (vipInfoResult.isTokenError) {
                view?.showVipInfo(null)
            }
        }
    }

    /**
     * Nothing is shown from the cache for this data at construction. The async block is awaited at
     * once, so it runs in sequence within this launch.
     */
    private fun fetchAntEnergyInfo() {
        coroutine.launch {
            val mayiEnergy = async {
                await<HiResponse<MeMayiEnegyInfo>>(
                    UserNetClient.createService(MePageService::class.java).getMayiEnergyInfo(),
                    this@MePagePresenterImpl
                )
            }
            val response = mayiEnergy.await()
            // On success the view is updated first and the cache second. A token error shows
            // default data without caching it.
            if (response.isSuccess) {
                val info = response.data
                view?.showAntEnergyInfo(info)
                cacheHelper.saveAntEnergyInfo(info)
            } else if (response.isTokenError) {
                view?.showAntEnergyInfo(MeMayiEnegyInfo.defaultData())
            }
        }
    }
}
