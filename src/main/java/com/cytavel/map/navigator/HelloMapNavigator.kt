package com.cytavel.map.navigator

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.cytavel.map.navigator.callback.HelloMapNaviCallback
import com.cytavel.map.navigator.drive.DefaultDriveNaviActivity
import com.cytavel.map.navigator.drive.NaviInfoCallBackImpl
import com.cytavel.map.navigator.model.HLNaviParams
import com.cytavel.map.navigator.model.HelloNaviOption
import com.cytavel.map.navigator.model.HelloNaviPoi
import com.cytavel.map.navigator.net.NaviNetClient
import com.cytavel.map.navigator.net.NaviService
import com.cytavel.map.navigator.protocol.ProtocolActivity
import com.cytavel.map.navigator.protocol.model.api.ProtocolQueryRequest
import com.cytavel.map.navigator.protocol.model.entity.ProtocolResult
import com.cytavel.map.navigator.ride.RideNaviPage
import com.cytavel.mapbundle.LocationManager
import io.reactivex.android.schedulers.AndroidSchedulers

/** The kinds of navigation: the app's own drive page, AMap's drive component page, ride and walk. */
enum class HelloNaviType(val ubtName: String) {
    DRIVE("驾车导航"), AMAP_DRIVE("驾车导航"), RIDE("骑行导航"), WALK("步行导航")
}

/** A navigation a business asks for: end (and start, else where the user is), way points, preferences, plate. */
class HelloNaviParams(
    var endPoi: HelloNaviPoi,
    var startPoi: HelloNaviPoi? = null,
    var waypointPoiList: MutableList<HelloNaviPoi>? = null,
    var naviOption: HelloNaviOption? = null,
    var carNumber: String? = null,
    var endNotice: String = ""
)

/**
 * The app's navigation entry: asks the gateway for the business's navigation disclaimer, has it agreed
 * (ProtocolActivity) when it is not yet, then opens the navigation of the type asked for.
 */
object HelloMapNavigator {
    /** The callback of the drive page now open (DefaultDriveNaviActivity reports to it). */
    @Volatile
    internal var driveCallback: HelloMapNaviCallback? = null

    fun startNavi(
        context: Context,
        type: HelloNaviType,
        params: HelloNaviParams,
        businessType: Int,
        extra: String,
        callback: HelloMapNaviCallback
    ) {
        NaviNetClient.create(NaviService::class.java)
            .getProtocol(ProtocolQueryRequest().apply {
                this.businessType = businessType
                naviType = type.name
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StartNaviObserver(context, type, params, extra, callback, businessType))
    }

    /** With the disclaimer agreed the navigation opens at once; else after the user agrees on ProtocolActivity. */
    internal fun navigate(
        context: Context, data: ProtocolResult, type: HelloNaviType, params: HelloNaviParams,
        callback: HelloMapNaviCallback, businessType: Int, extra: String
    ) {
        if (data.agreed) {
            open(context, type, params, extra, callback)
            return
        }
        ProtocolActivity.start(context, data.guid, data.title, data.content, businessType, extra, type.ubtName,
            object : ProtocolActivity.Callback {
                override fun onAgree() = open(context, type, params, extra, callback)

                override fun onDisagree() = callback.onExit()
            })
    }

    /** No disclaimer to agree to: the navigation opens. */
    internal fun fallback(context: Context, type: HelloNaviType, params: HelloNaviParams, extra: String, callback: HelloMapNaviCallback) =
        open(context, type, params, extra, callback)

    private fun open(context: Context, type: HelloNaviType, params: HelloNaviParams, extra: String, callback: HelloMapNaviCallback) {
        when (type) {
            HelloNaviType.DRIVE -> {
                driveCallback = callback
                val intent = Intent(context, DefaultDriveNaviActivity::class.java)
                    .putExtra("navi_params", HLNaviParams(params.startPoi, params.endPoi, params.waypointPoiList, params.naviOption, params.carNumber))
                    .putExtra(DefaultDriveNaviActivity.KEY_BUSINESS_INFO, extra)
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            HelloNaviType.AMAP_DRIVE -> {
                val end = params.endPoi
                val start = params.startPoi?.let { Poi(it.poiName, LatLng(it.lat, it.lon), it.poiId ?: "") }
                AmapNaviPage.getInstance().showRouteActivity(context,
                    AmapNaviParams(start, params.waypointPoiList?.map { Poi(it.poiName, LatLng(it.lat, it.lon), it.poiId ?: "") },
                        Poi(end.poiName, LatLng(end.lat, end.lon), end.poiId ?: ""), AmapNaviType.DRIVER),
                    NaviInfoCallBackImpl(callback))
            }
            HelloNaviType.RIDE, HelloNaviType.WALK -> {
                // Without a start the ride/walk page starts where the user last was located.
                val start = params.startPoi ?: LocationManager.getInstance().currentAMapLocation
                    ?.let { HelloNaviPoi(it.latitude, it.longitude, "我的位置") } ?: return callback.onInitFailure()
                RideNaviPage.start(context, start, params.endPoi, type == HelloNaviType.WALK, params.endNotice, callback)
            }
        }
    }
}
