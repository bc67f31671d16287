/*
 * Loads a location-based entry for the main screen and shows it as an LbsView. loadPosInfo, also
 * reached through update, requests data for this position's type in coroutineSupport, which
 * onDestroy cancels. A success goes to bindLbsView, which creates the view once, picks an icon,
 * reports a page view and installs a click handler. That handler reports the click and opens the
 * entry's url as a web page.
 */
package com.cytavel.advertbundle.operationpos.posfactory.main.lbs

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.advertbundle.Advert
import com.cytavel.advertbundle.netapi.client.AdvertNetClient
import com.cytavel.advertbundle.netapi.service.AdRequestService
import com.cytavel.advertbundle.operationpos.LoadCallBack
import com.cytavel.advertbundle.operationpos.OperationalPosTypeEnum
import com.cytavel.advertbundle.operationpos.basepos.OperationPos
import com.cytavel.advertbundle.operationpos.basepos.UpdateBehavior
import com.cytavel.advertbundle.operationpos.posfactory.main.lbs.model.api.LbsRequest
import com.cytavel.advertbundle.operationpos.posfactory.main.lbs.model.entity.LbsBean
import com.cytavel.advertbundle.operationpos.posfactory.main.lbs.view.LbsView
import com.cytavel.advertbundle.utils.AdUbtUtils
import com.cytavel.advertbundle.utils.AdUtils
import com.cytavel.advertbundle.utils.AdvertH5Helper
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.DeviceUtil
import kotlinx.coroutines.launch

class LbsOptPos(var context: Context) : OperationPos(), LifecycleObserver, UpdateBehavior {
    private val coroutineSupport = CoroutineSupport()

    /**
     * The context must be a LifecycleOwner or this cast throws; registering here is what makes
     * onDestroy run on ON_DESTROY.
     */
    init {
        (context as LifecycleOwner).lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy() {
        // Cancels the scope that loadPosInfo launches its requests in.
        coroutineSupport.cancel()
    }

    private fun bindLbsView(lbsBean: LbsBean?, loadCallBack: LoadCallBack?) {
        lbsBean?.let {
            // The view is created on the first bind that has data and reused on later updates, so
            // a reload only refreshes its icon and click listener.
            if (getNormalView() == null) {
                setNormalView(LbsView(context))
            }
            val lbsView = getNormalView() as LbsView
            // An explicit icon wins; otherwise the density level picks a variant, e.g. icon null
            // and level 2 gives androidIcon2. Any other level gives null, which setLbsInfo
            // ignores, so the previous image stays.
            val icon = it.icon
                    ?: when (DeviceUtil.getDensityLevel(context)) {
                        1 -> it.androidIcon1
                        2 -> it.androidIcon2
                        3 -> it.androidIcon3
                        else -> null
                    }
            lbsView.setLbsInfo(icon)
            // A null guid or title becomes an empty string; the click handler captures this same
            // map, so the page view and the click report identical attributes.
            val ubtParams = HashMap<String, String>().apply {
                this["attributeType1"] = "活动id"
                this["attributeValue1"] = it.guid ?: ""
                this["attributeType2"] = "活动名称"
                this["attributeValue2"] = it.title ?: ""
            }
            AdUbtUtils.trackPageView("营销", pageName, ubtParams)
            lbsView.setLbsViewClickListener(object : LbsView.LbsViewClickListener {
                override fun lbsOnClickListener(v: View?) {
                    AdUbtUtils.trackClick("营销", pageName, "LBS", ubtParams)
                    val adSource = getAdSource()
                    val url = it.url
                    // Coordinates are always appended. An ad source is added only when
                    // getAdSource returns a non-empty value.
                    val webStarter: WebStarter = if (adSource.isNullOrEmpty())
                        WebStarter.create(context).url(AdUtils.appendCoordinate(url))
                    else
                        WebStarter.create(context).url(AdvertH5Helper.appendAdSource(AdUtils.appendCoordinate(url), adSource))
                    Advert.jumpWeb(lbsView.context, webStarter)
                }

            })
        }

        // Runs even when lbsBean is null, so a successful reply without data still counts as
        // loaded, with no view bound or changed.
        loadCallBack?.onLoadSuccess(this)
    }

    // Ad source code for the current business type; null when none applies.
    private fun getAdSource(): String? {
        return when (currentBusinessType) {
            1 -> "app_dc_map_f01"
            2 -> "app_zlc_map_f01"
            5 -> "app_wyc_map_f01"
            // Business type 6 is split by position type: the hitch driver index gets its own code,
            // and every other type gets the passenger code.
            6 -> when (type) {
                OperationalPosTypeEnum.MAIN_LBS_HITCH_DRIVER.index -> "app_hitch_driver_map_f01"
                else -> "app_hitch_passenger_map_f01"
            }
            10 -> "app_change_battery_map_f01"
            else -> null
        }
    }

    override fun update(loadCallBack: LoadCallBack?) {
        loadPosInfo(loadCallBack)
    }

    override fun loadPosInfo(posInfoLoadCallBack: LoadCallBack?) {
        HiLogger.log(pageName)
        coroutineSupport.launch {
            AdvertNetClient.getPlatformService(AdRequestService::class.java)
                    .loadMainLbs(LbsRequest(type))
                    .await()
                    .let {
                        // A reply that is neither a success nor an API failure triggers no
                        // callback at all.
                        when {
                            it.isSuccess -> bindLbsView(it.data, posInfoLoadCallBack)
                            it.isApiFailed -> posInfoLoadCallBack?.onLoadFailed(it.code, it.msg)
                        }
                    }
        }
    }
}
