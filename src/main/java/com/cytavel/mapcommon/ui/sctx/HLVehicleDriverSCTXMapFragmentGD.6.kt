package com.cytavel.mapcommon.ui.sctx

import android.os.Handler
import android.text.TextUtils
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.SCTXNaviViewListener
import com.amap.sctx.SCTXRelayOrderInfo
import com.cytavel.map.navigator.ubt.HLNaviUbtUtil
import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.map.sctx.enum_.HLSCTXPointType
import com.cytavel.mapcommon.ui.widget.sctx.HLSCTXNaviView
import com.cytavel.mapcommon.util.VehicleUserPositionManager
import com.cytavel.mapcommon.util.VehicleZoomToSpanManagerGD
import com.cytavel.vehicle.middle.tts.TtsMsg
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.sctx.HLVehicleDriverSCTXMapFragment
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleUpdateEndEntity
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleUpdateStartEntity
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleWaypointModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job

class HLVehicleDriverSCTXMapFragmentGD : HLVehicleDriverSCTXMapFragment(), AMapNaviListener,
    ParallelRoadListener, SCTXNaviViewListener {
    /**
     * These lateinit holders throw if read before assignment; onOrderCanceled reads cancelFlag
     * directly.
     */
    private lateinit var mInitObserver: Observer<Boolean>
    private lateinit var mPaxIconBitmapDescriptor: Lazy<BitmapDescriptor>
    private lateinit var mCarIconBitmapDescriptor: Lazy<BitmapDescriptor>
    private lateinit var endIconHolder: Lazy<BitmapDescriptor>
    private lateinit var mPaxMarkerMap: Lazy<HashMap<String, Marker>>
    private lateinit var mPaxPositionManagerMap: Lazy<HashMap<String, VehicleUserPositionManager>>
    private lateinit var handler: Lazy<Handler>
    private lateinit var cancelFlag: Lazy<AtomicBoolean>
    private var aMapNavi: AMapNavi? = null
    private var naviView: HLSCTXNaviView? = null
    private var mOverviewView: ImageView? = null
    private var driverRouteManager: DriverRouteManager? = null
    private var endIcon: BitmapDescriptor? = null
    private var endIcon2: BitmapDescriptor? = null
    private var job: Job? = null
    private var mapPadding: IVehicleMap.Padding? = null
    private var lastNaviLocation: AMapNaviLocation? = null
    private var hasArrivedWaypoint = false
    private var isNaviPaused = false
    private var isMuted = false
    private var isCancelled = false
    private var isOrderReady = false
    private var isOverviewMode = false
    private var isNaviStarted = false
    private var mRouteIndex = 0
    private var naviUbtUtil: HLNaviUbtUtil? = null

    private var orderInfo: HLVehicleOrderInfoModel? = null
    var ubtBizInfo: HLSCTXUbtBizInfo? = null
    private var zoomToSpanManager: VehicleZoomToSpanManagerGD? = null
    private var waypointModels: List<HLVehicleWaypointModel>? = null

    private fun setAutoZoom(isZoom: Boolean) {
        getSctxNaviViewOptions().setAutoChangeNaviZoom(isZoom)
    }

    override fun OnUpdateTrafficFacility(facilityInfo: AMapNaviTrafficFacilityInfo?) {
    }

    override fun OnUpdateTrafficFacility(facilityInfos: Array<AMapNaviTrafficFacilityInfo>?) {
    }

    override fun updateBottomMargin(bottomMargin: Int?) {
        lifecycleScope.launchWhenResumed {
            updateBottomMarginTask(bottomMargin, this@HLVehicleDriverSCTXMapFragmentGD)
        }
    }

    override fun onPaxOrderInfo(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        onOrderStatusChanged(20 to paxOrderInfoModel)
    }

    override fun onPaxArrived(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        onOrderStatusChanged(40 to paxOrderInfoModel)
    }

    override fun onOrderCanceled() {
        // Status 180 goes out with an empty model, and cancelFlag is set only after that call
        // returns.
        onOrderStatusChanged(180 to HLVehiclePaxOrderInfoModel())
        cancelFlag.value.set(true)
    }

    override fun onUpdateStart(updateStartEntity: HLVehicleUpdateStartEntity) {
        val orderId: String = updateStartEntity.orderId()
        val orderStatus: String = updateStartEntity.orderStatus()
        val position = HLSCTXPosition()
        // Missing position fields become 0.0 and an empty string rather than stopping the update.
        position.lat = updateStartEntity.position()?.lat() ?: 0.0
        position.lng = updateStartEntity.position()?.lng() ?: 0.0
        position.poiId = updateStartEntity.position()?.poiId() ?: EMPTY_STRING
        position.shortAddress = updateStartEntity.position()?.shortAddress() ?: EMPTY_STRING
        updatePointPosition(orderId, orderStatus, position, HLSCTXPointType.START)
    }

    override fun onUpdateEnd(hlVehicleUpdateDestEntity: HLVehicleUpdateEndEntity) {
        val orderId: String = hlVehicleUpdateDestEntity.orderId()
        val orderStatus: String = hlVehicleUpdateDestEntity.orderStatus()
        val position = HLSCTXPosition()
        // Same fallback as onUpdateStart: no destination gives 0.0 coordinates and empty ids.
        position.lat = hlVehicleUpdateDestEntity.destination()?.lat() ?: 0.0
        position.lng = hlVehicleUpdateDestEntity.destination()?.lng() ?: 0.0
        position.poiId = hlVehicleUpdateDestEntity.destination()?.poiId() ?: EMPTY_STRING
        position.shortAddress = hlVehicleUpdateDestEntity.destination()?.shortAddress() ?: EMPTY_STRING
        updatePointPosition(orderId, orderStatus, position, HLSCTXPointType.END)
    }

    override fun setOrderActive(active: Boolean) {
        getAutoShowPaxPositionEnabled().set(active)
        // The flag is read back after being set, so this branch always follows the active
        // argument.
        if (getAutoShowPaxPositionEnabled().get()) {
            updatePaxOrderMarkers()
        } else {
            // When inactive, every passenger marker of the current order is hidden; with no order
            // nothing happens.
            orderInfo?.paxOrderMap?.let {
                it.values.forEach { model ->
                    hidePaxPosition(model)
                }
            }
        }
    }

    override fun onRelayOrder(relayOrderInfoModel: HLVehicleOrderInfoModel) {
        try {
            val orderId: String = encodeOrderId(relayOrderInfoModel.driverOrderId)
            // The first passenger's start point is used; with no passengers the relay point falls
            // back to 0.0, 0.0.
            val startPoint: VehicleLatLng? = relayOrderInfoModel.paxOrderMap.values.firstOrNull()?.startLatLng
            driverRouteManager?.setRelayOrderInfo(
                SCTXRelayOrderInfo(orderId,
                    LatLng(startPoint?.lat ?: 0.0, startPoint?.lng ?: 0.0)))
            // The main order id is filled only when a current order already exists.
            orderInfo?.let {
                // 设置别的乘客单主订单号
                relayOrderInfoModel.relayMainOrderId = encodeOrderId(it.driverOrderId)
            }

            // 默认给接力单设置订单状态
            val paxOrderInfoModel = relayOrderInfoModel.paxOrderMap.values.firstOrNull()
            // Status 20 is forced before the relay order is passed on, whatever status it arrived
            // with.
            paxOrderInfoModel?.let {
                it.orderStatus = 20
            }

            HLVehicleSelfStudyDriverManager.updateOrderInfo(relayOrderInfoModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun refresh(hLVehicleOrderInfoModel: HLVehicleOrderInfoModel) {
        try {
            // orderInfo is created once and then filled in place by deepCopy, so the coroutine
            // below can rely on it being non-null.
            if (orderInfo == null) orderInfo = HLVehicleOrderInfoModel()
            // Skip updates equal to the stored order and any update with an empty driver order id;
            // neither reaches the route or zoom code.
            if (orderInfo == hLVehicleOrderInfoModel || TextUtils.isEmpty(hLVehicleOrderInfoModel.driverOrderId)) {
                return
            }
            // The route update waits until the fragment is resumed, so updates sent while it is
            // paused run later, in their original order.
            lifecycleScope.launchWhenResumed {
                try {
                    // Copy the fields before rebuilding the route, so that later reads of
                    // orderInfo see the new order.
                    orderInfo!!.deepCopy(hLVehicleOrderInfoModel)
                    updateOrderRoute(hLVehicleOrderInfoModel)
                    // Navigation in progress is cleared once the new order route is set.
                    if (getNavigationFlag().get()) {
                        clearNavigation()
                    }
                    updateZoomToSpan()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun findWaypoint(
        lat: Double,
        lon: Double
    ): HLVehicleWaypointModel? {
        // Coordinates must match exactly as doubles; the first match wins, and null comes back
        // when nothing matches or no waypoints are set.
        return waypointModels?.find { it.lat == lat && it.lon == lon }
    }

    fun speakTts(ttsText: String) {
        // Nothing is spoken while muted or when the fragment has no context.
        if (isMuted) return
        context?.let {
            TTSServiceManager.speak(
                it.applicationContext,
                TtsMsg(text = ttsText, mode = "high"),
                1
            )
        }
    }

    override fun zoomToSpan() {
        lifecycleScope.launchWhenResumed {
            // zoomToSpanManager takes priority; the route manager is used only when it is absent.
            if (zoomToSpanManager != null) {
                zoomToSpanManager!!.zoomToSpan(true)
            } else {
                driverRouteManager?.zoomToSpan()
            }
        }
    }


    companion object {
        const val REFRESH_INTERVAL_MS = 5000L
        const val CODE_ORDER_CHANGED = 2201
        const val CODE_ORDER_ARRIVED = 2184
        const val DEBUG_ENABLED = true
        const val TAG = "HLTaxiSctxFragment"
        const val BIZ_TYPE_DRIVING = "2"
        const val BIZ_TYPE_WAITING = "1"
        const val BIZ_TYPE_ARRIVED = "3"
        const val ORDER_TYPE_TWO = "2"
        const val ORDER_TYPE_FOUR = "4"
        const val EMPTY_STRING = ""
    }
}
