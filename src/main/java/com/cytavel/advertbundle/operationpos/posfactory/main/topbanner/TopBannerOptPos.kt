/*
 * Loads the main-screen top banner for the current location and business type and shows it as a
 * TopBannerView. loadPosInfo, also used by update, sends the request in coroutineSupport, which
 * onDestroy cancels; init assigns this object to updateBehavior. A success goes to
 * bindTopBannerView, which creates the view once, fills it, reports an exposure and installs a
 * click handler. A click reports the content and opens the banner url, with coordinates, ad source
 * and source tag chosen by buildWebStarter from the business type.
 */
package com.cytavel.advertbundle.operationpos.posfactory.main.topbanner

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.advertbundle.Advert
import com.cytavel.advertbundle.netapi.client.AdvertNetClient
import com.cytavel.advertbundle.netapi.service.AdRequestService
import com.cytavel.advertbundle.operationpos.LoadCallBack
import com.cytavel.advertbundle.operationpos.basepos.OperationPos
import com.cytavel.advertbundle.operationpos.basepos.UpdateBehavior
import com.cytavel.advertbundle.operationpos.posfactory.main.topbanner.model.api.TopBannerRequest
import com.cytavel.advertbundle.operationpos.posfactory.main.topbanner.model.entity.TopBannerInfo
import com.cytavel.advertbundle.operationpos.posfactory.main.topbanner.view.TopBannerView
import com.cytavel.advertbundle.utils.AdUbtUtils
import com.cytavel.advertbundle.utils.AdUtils
import com.cytavel.advertbundle.utils.AdvertH5Helper
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.DeviceUtil
import kotlinx.coroutines.launch

class TopBannerOptPos(var context: Context) : OperationPos(), LifecycleObserver, UpdateBehavior {

    private val coroutineSupport = CoroutineSupport()

    /**
     * The context must be a LifecycleOwner or the cast throws; the observer registration is what
     * drives onDestroy.
     */
    init {
        (context as LifecycleOwner).lifecycle.addObserver(this)
        updateBehavior =this
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy() {
        coroutineSupport.cancel()
    }

    private fun bindTopBannerView(topBannerInfo: TopBannerInfo?, loadCallBack: LoadCallBack?) {
        topBannerInfo?.let { info ->
            if (getNormalView() == null) {
                setNormalView(TopBannerView(context))
            }
            val topBannerView: TopBannerView = getNormalView() as TopBannerView
            reportFlag(info.guid,info.title)
            // Density levels 1 to 3 pick the matching icon; any other level falls back to
            // androidIcon1, e.g. level 4 shows androidIcon1.
            topBannerView.setTopBannerInfo(info.title, info.posPicUrl,
                    when (DeviceUtil.getDensityLevel(context)) {
                        1 -> info.androidIcon1
                        2 -> info.androidIcon2
                        3 -> info.androidIcon3
                        else -> info.androidIcon1
                    },
                    false)
            topBannerView.topBannerViewClickListener = object : TopBannerView.TopBannerViewClickListener {
                override fun onTopBannerClick() {
                    handleClick(info.url, info.guid, info.title)
                }

                // Dismissing the banner reports nothing and changes no state.
                override fun onCancel() {
                }
            }
        }
        // Called even when topBannerInfo is null, so an empty success still reports loaded without
        // touching the view.
        loadCallBack?.onLoadSuccess(this)
    }

    private fun reportFlag(guid: String?, title: String?) {
        AdUbtUtils.trackPageView("营销", bannerPageName, hashMapOf(
                "flagType" to guid.orEmpty(),
                "flagValue" to title.orEmpty()
        ))
    }

    private fun handleClick(url: String?, guid: String?, title: String?) {
        // The click is reported before the url check, so a banner without a url still counts a
        // click but opens nothing.
        reportContent(guid, title)
        if (url != null) {
            buildWebStarter(url)?.let { Advert.jumpWeb(context, it) }
        }
    }

    private fun reportContent(guid: String?, title: String?) {
        // resourceCode serves both as the click name and as the resourceId attribute; for unlisted
        // business types both are empty.
        AdUbtUtils.trackClick("营销", bannerPageName, resourceCode, hashMapOf(
                "contentId" to guid.orEmpty(),
                "contentName" to title.orEmpty(),
                "resourceId" to resourceCode,
                "resourceType" to "2"
        ))
    }

    private fun buildWebStarter(startUrl: String): WebStarter? {
        val webStarter = WebStarter.create(context)
        var sourceUrl: String? = null
        var webStarterUrl: String? = null
        // Types 1, 2, 5 and 10 append coordinates and then their own ad source, e.g. type 5 gives
        // the coordinate url plus app_taxi_map_b01. Type 20 reuses the type 1 ad source. Any other
        // type keeps startUrl unchanged, without coordinates.
        when (currentBusinessType) {
            1 -> {
                sourceUrl = "app_dc_map_b01"
                webStarterUrl = AdvertH5Helper.appendAdSource(AdUtils.appendCoordinate(startUrl), sourceUrl)
            }
            2 -> {
                sourceUrl = "app_zlc_map_b01"
                webStarterUrl = AdvertH5Helper.appendAdSource(AdUtils.appendCoordinate(startUrl), sourceUrl)
            }
            5 -> {
                sourceUrl = "app_taxi_map_b01"
                webStarterUrl = AdvertH5Helper.appendAdSource(AdUtils.appendCoordinate(startUrl), sourceUrl)
            }
            10 -> {
                sourceUrl = "app_hd_map_b01"
                webStarterUrl = AdvertH5Helper.appendAdSource(AdUtils.appendCoordinate(startUrl), sourceUrl)
            }
            20->{
                webStarterUrl=AdvertH5Helper.appendAdSource(AdUtils.appendCoordinate(startUrl), "app_dc_map_b01")
            }
            else -> webStarterUrl = startUrl
        }
        // The source tag is set for every business type, including those whose url is left
        // unchanged.
        return webStarter.url(webStarterUrl).source("dbyyw")
    }

    /**
     * Recomputed on each read, so it follows currentBusinessType at report time; unlisted types
     * give an empty page name.
     */
    private val bannerPageName: String
        get() {
            return when (currentBusinessType) {
                1 -> "APP_首页_单车_banner"
                2 -> "APP_首页_助力车_banner"
                10 -> "APP_首页_换电_banner"
                5 -> "APP_首页_网约车_banner"
                20->"APP_红包车骑行首页"
                else -> ""
            }
        }

    private val resourceCode: String
        get() {
            return when (currentBusinessType) {
                1 -> "dc_map_b01"
                2 -> "zlc_map_b01"
                5 -> "wyc_map_b01"
                10 -> "hd_map_b01"
                20->"APP_红包车首页banner"
                else -> ""
            }
        }


    override fun update(loadCallBack: LoadCallBack?) {
        loadPosInfo(loadCallBack)
    }

    override fun loadPosInfo(posInfoLoadCallBack:LoadCallBack?) {
        HiLogger.log(pageName)
        // Location codes and business type are read when loadPosInfo is called, before the
        // coroutine starts, so the request reflects that moment.
        val request = TopBannerRequest()
        request.setAdCode(LocationManager.getInstance().adCode)
        request.setCityCode(LocationManager.getInstance().cityCode)
        request.setBusinessType(currentBusinessType)
        coroutineSupport.launch {
            AdvertNetClient.getPlatformService(AdRequestService::class.java)
                    .loadMainTopBanner(request)
                    .await()
                    .let {
                        // Replies that are neither a success nor an API failure leave the callback
                        // uncalled.
                        when {
                            it.isSuccess -> bindTopBannerView(it.data, posInfoLoadCallBack)
                            it.isApiFailed -> posInfoLoadCallBack?.onLoadFailed(it.code, it.msg)
                        }
                    }
        }

    }

}
