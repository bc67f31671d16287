/*
 * Drives the driver-side navigation screen for a hitch order with several passengers, switching
 * between an overview mode and a guide mode. Overview mode re-zooms the map on a timer and shows
 * an ETA bubble on the car; guide mode gives turn-by-turn voice prompts. Each updateOrderDetail
 * call runs init once, then drops finished stops from wayPointList, then refreshes passenger
 * states, and redraws the route and stop markers only when routeChanged was set. Location
 * callbacks update driverNaviLatLng, which feeds the ETA marker and the overlays of the passenger
 * being picked up. Settings results pass through applyNaviSetting into naviSettingOption, which is
 * read whenever the guide-mode option is rebuilt.
 */
package com.cytavel.maphitch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.navi.AMapNaviViewOptions
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.RouteOverlayOptions
import com.cytavel.majia.R
import com.cytavel.mapcommon.base.MapDelegateGD
import com.cytavel.mapcommon.model.api.order.NaviSettingModel
import com.cytavel.mapcommon.net.model.VehicleUserPositionRes
import com.cytavel.mapcommon.util.VehicleNaviSettingsManager
import com.cytavel.mapcommon.util.VehicleUserPositionManager
import com.cytavel.mapcommon.util.distanceText
import com.cytavel.mapcommon.util.durationText
import com.cytavel.maphitch.model.HitchDriverOrderDetailModel
import com.cytavel.maphitch.utils.HitchPaxPositionManager
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.navi.HBNaviFragment
import com.cytavel.vehiclemap.component.navi.VehicleNaviLatLng
import com.cytavel.vehiclemap.component.navi.mode.CustomViewOption
import com.cytavel.vehiclemap.component.navi.mode.NaviMapOption
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.util.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * All map, marker and timer work here runs from fragment callbacks and LiveData observers. Marker
 * creation is skipped silently while mapDelegate is null.
 */
class HitchDriverOrderNaviFragment : HBNaviFragment() {
    /**
     * Holds the latest detail given to updateOrderDetail. Passenger lookups by order id in
     * updatePaxPosition, showFailureToast and clearAllPaxOverlays read from it, and changeNaviMode
     * replays it when entering overview.
     */
    private var driverOrderDetailModel: HitchDriverOrderDetailModel? = null

    /*是否正在接乘客*/
    private var isPickingUp = false

    /**
     * Filled once by initNavi in transportOrder order and only shrunk afterwards by
     * removeFinishedWayPoints. Index 0 is always the next stop, which showRoute and the voice-text
     * rewrite rely on.
     */
    private val wayPointList = ArrayList<WayPointModel>(10)

    /**
     * Holds one position poller per passenger order id. startPaxPositionTracking creates each
     * poller lazily and registers its observers once; stopPaxPositionTracking removes and stops
     * it.
     */
    private val mPaxPositionManagerMap by lazy {
        hashMapOf<String, VehicleUserPositionManager>()
    }

    /**
     * Holds the last polled position per passenger. Entries are removed only when tracking stops,
     * so positions of every tracked passenger feed both zoom point sets.
     */
    private val mPaxPositionMap by lazy {
        hashMapOf<String, VehicleLatLng>()
    }

    /**
     * Head and distance markers per passenger, always removed and rebuilt as a pair.
     */
    private val mPaxMarkersMap by lazy {
        hashMapOf<String, ArrayList<IVehicleMarker>>()
    }

    /**
     * At most one walk line per passenger; drawPaxWalkLine removes the old one before adding a new
     * one.
     */
    private val mPaxWalkPolylineMap by lazy {
        hashMapOf<String, Polyline>()
    }

    /**
     * Stop icons and stop labels together; redrawRouteMarkers removes them all before rebuilding.
     */
    private val routeMarkers = ArrayList<IVehicleMarker>(10)

    /**
     * Set in init only when getAMap returns a map. While it is null, every marker helper does
     * nothing.
     */
    private var mapDelegate: IVehicleMapDelegate? = null

    /*司机实时位置*/
    private var driverNaviLatLng: VehicleNaviLatLng? = null

    /*保存检查的所有点位以供地图重新设置可是移动区域*/
    private val zoomPoints = ArrayList<VehicleLatLng>(10)

    /*当前接乘的订单Id*/
    private var pendingPaxOrderId = ""

    /**
     * Counts navi-status events equal to 0. The end callback fires when the count passes 1 and
     * then resets, so it fires on every second such event.
     */
    private var tapCount = 0

    /**
     * A null value sends applyNaviSetting down its first-application branch; after that, each new
     * result is diffed against this one.
     */
    private var lastNaviSetting: NaviSettingModel? = null

    /**
     * Set by the host through setNaviEndCallback; invoked from the navi-status observer.
     */
    private var naviEndCallback: (() -> Unit)? = null

    /**默认地图比例尺边距*/
    private var mapPadding: IVehicleMap.Padding =
        IVehicleMap.Padding(
            50.dp,
            240.dp,
            50.dp,
            200.dp
        )

    /**
     * Kept alongside mapDelegate because the walk polyline is added straight to the map rather
     * than through the delegate.
     */
    private var aMap: AMap? = null

    // 行程间与下个目的地参数
    private var etaList: List<Triple<Int, Int, Int>>? = null

    /**
     * Starts at 0, which matches neither mode constant, so the first changeNaviMode call with
     * either mode always runs its setup.
     */
    private var naviMode = 0

    /**
     * Holds at most one marker, because updateEtaMarker clears the list before adding.
     */
    private val etaMarkers = ArrayList<IVehicleMarker>(5)

    /*乘客订单Index*/
    private val paxOrderIndexMap = mutableMapOf<String, Int>()

    /** 是否已加载并应用过导航设置，避免重复 getDrivingSetting() */
    private var isNaviSettingLoaded = false

    /**
     * Makes init run only once per fragment instance. As a result, waypoints are built only from
     * the first order detail; later details can only remove stops.
     */
    private var isInitialized: Boolean = false
    /**
     * updateOrderDetail resets this to false, then init and removeFinishedWayPoints set it to
     * true. The route is redrawn only when it ends up true.
     */
    private var routeChanged: Boolean = false

    /**
     * Armed when guide mode starts and consumed by the first announcePrepareToDepart call.
     */
    private var pendingStartPrompt: Boolean = false

    /**
     * While this is non-empty and a driver fix exists, zoomToFit frames the pickup scene through
     * showFailureToast instead of the whole route.
     */
    private var waitingPaxOrderId: String = ""    // 当前正在接驾的乘客订单 ID（status=40）

    /**
     * lastEtaDistance, lastEtaTime and lastPaxDistance cache the last shown texts. While a text is
     * unchanged, the existing markers are only moved instead of being re-inflated.
     */
    private var lastEtaDistance = ""
    private var lastEtaTime = ""
    private var lastPaxDistance = ""
    /**
     * Together with zoomIntervalMs, this throttles unforced zoomToFit calls to one per 10 s.
     */
    private var lastZoomTime = 0L
    private var zoomIntervalMs = 10 * 1000L
    /**
     * The first location callback forces a zoom, whether or not that fix is usable.
     */
    private var isFirstZoom = true
    /**
     * Delay between runs of mLoopRunnable. zoomToFit applies its own throttle on top of it.
     */
    private var loopIntervalMs = 10 * 1000L
    /**
     * Gates all voice output. onViewCreated turns it off, so prompts stay silent until the host
     * calls setFollowEnabled(true).
     */
    private var isFollowing: Boolean = true

    /**
     * A single flag shared by all passengers. Clearing any one passenger resets it, which makes
     * the next update rebuild markers.
     */
    private var hasPaxMarkers = false

    /**
     * Texture for the passenger walk polyline. The lazy value is the descriptor returned by the
     * last expression.
     */
    private val mWalkBitmapDescriptor by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.hitch_icon_navi_car)
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_walk_route)
    }

    /**
     * Car icon used only by the overview-mode view options.
     */
    private val driverPositionBitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.hitch_icon_navi_car)
    }

    /**
     * A blank 1x1 ARGB_8888 bitmap. It hides the SDK's own start, end, waypoint and corner icons
     * so that only this fragment's markers show.
     */
    private val transparentBitmap by lazy {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * Mutable copy of the user's navigation settings. It is read only by buildPaxNaviOption, so
     * changes reach the view only when that option is rebuilt.
     */
    private val naviSettingOption by lazy {
        NaviSettingOption()
    }

    // --- 自驾导航样式 ---
    private val smoothBitmap by lazy {
        // smoothBitmap through unknownBitmap are the traffic-state textures for the overview route
        // line. The unknown state reuses the smooth texture.
        BitmapFactory.decodeResource(resources, R.drawable.hl_vehicle_map_route_2)
    }
    private val slowBitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.hl_vehicle_map_route_3)
    }
    private val jamBitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.hl_vehicle_map_route_4)
    }
    private val veryJamBitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.hl_vehicle_map_route_5)
    }
    private val unknownBitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.hl_vehicle_map_route_2)
    }

    /**
     * Coroutine started by the latest run of mLoopRunnable; it is cancelled on guide mode and in
     * onDestroy.
     */
    private var loopJob: Job? = null
    /**
     * Created on first use with no looper argument, so it binds to the looper of the calling
     * thread.
     */
    private val mHandler by lazy { Handler() }

    // 定时缩放地图
    private val mLoopRunnable: Runnable by lazy {
        // Removes any queued copy of itself and cancels the previous coroutine, so only one zoom
        // chain exists at a time. The new coroutine waits until the fragment is resumed, zooms,
        // and then reposts the runnable after loopIntervalMs. The chain ends only when the
        // guide-mode branch or onDestroy removes the callback and cancels the job.
        Runnable {
            mHandler.removeCallbacks(mLoopRunnable)
            loopJob?.cancel()
            loopJob = lifecycleScope.launchWhenResumed {
                zoomToFit()
                mHandler.postDelayed(mLoopRunnable, loopIntervalMs)
            }
        }
    }

    /**
     * Starts equal to DEFAULT_STRATEGY (10). applyStrategy overwrites it and mirrors it into
     * naviSettingOption.
     */
    private var naviStrategy = 10

    /**
     * A stop on the route. wayPointType is copied from transportType: 0 is a passenger's start
     * POI, and any other value is an end POI. paxTransportIndex selects the icon colour per
     * passenger. waypointTransportIndex keeps the stop's original position in transportOrder even
     * after other stops are removed.
     */
    data class WayPointModel(
        var waypointId: Int = 0,
        var paxId: String = "",
        var paxTransportIndex: Int = 0,
        var waypointTransportIndex: Int = 0,
        var wayPointType: Int = 0,
        var position: VehicleNaviLatLng,
        var waypointPoi: VehiclePoi
    )

    /**
     * Two-point carrier for drawPaxWalkLine, which fills only points.
     */
    class HitchPaxWalkPath {
        var distance: Float = 0F

        var duration: Long = 0L

        var points: List<VehicleLatLng> = ArrayList()
    }

    /**
     * Defaults match the values guide mode uses before any setting is applied. strategy 10 equals
     * DEFAULT_STRATEGY.
     */
    class NaviSettingOption {
        var trackingMode: Int = 0
        var strategy: Int = 10
        var broadcastMode: Int = 2
        var autoZoomMap: Boolean = true
        var mapViewModeType: Int = 1
    }

    fun setUserDefinedLocationStyle() {
    }

    /**
     * 播报准备出发，并说明距离和时间
     */
    private fun announcePrepareToDepart() {
        // Called both from onGetNavigationText and from a coroutine started 1 s after guide mode
        // begins; whichever runs first speaks. The flag is cleared even when follow is off, so in
        // that case the prompt is dropped rather than deferred. The tail uses the last etaList
        // entry: its second value is formatted as a distance and its third as a duration.
        if (!pendingStartPrompt) return
        if (isFollowing) {
            ttsPlay(StringBuffer().apply {
                append("准备出发")
                val etaList = etaList
                if (!etaList.isNullOrEmpty()) {
                    val lastItem = etaList.last()
                    append(
                        "距离下一个目的地 ${lastItem.second.toFloat().distanceText}  大约 ${lastItem.third.toLong().durationText}"
                    )
                }
            }.toString())
        }
        // The flag is cleared outside the isFollowing check, which is what drops the prompt when
        // follow is off.
        pendingStartPrompt = false
    }

    /**
     * Rebuilds every stop marker from scratch, in two passes over wayPointList.
     */
    private fun redrawRouteMarkers() {
        routeMarkers.forEach { it.remove() }
        routeMarkers.clear()

        // 查找经度最大的上车点和下车点
        var firstUpcarPoiTransportIndex = 0
        // Starting from 0.0 means a stop wins only with a positive longitude. If none wins, the
        // index stays 0 and matches the stop whose waypointTransportIndex is 0.
        var firstUpcarPoiLongitude = 0.0

        var lastDowncarPoiTransportIndex = 0
        var lastDowncarPoiLongitude = 0.0

        // The first pass picks the easternmost start stop and the easternmost end stop, and adds
        // one icon marker per stop.
        wayPointList.forEach { wayPoint ->
            if (wayPoint.wayPointType == 0) {
                if (wayPoint.position.longitude > firstUpcarPoiLongitude) {
                    firstUpcarPoiLongitude = wayPoint.position.longitude
                    firstUpcarPoiTransportIndex = wayPoint.waypointTransportIndex
                }
            } else if (wayPoint.wayPointType == 1) {
                if (wayPoint.position.longitude > lastDowncarPoiLongitude) {
                    lastDowncarPoiLongitude = wayPoint.position.longitude
                    lastDowncarPoiTransportIndex = wayPoint.waypointTransportIndex
                }
            }

            mapDelegate?.let {
                // Icons cycle through three ids by passenger. With paxTransportIndex 3, 3 % 3 = 0
                // selects the first pickup id again.
                val iconIds = if (wayPoint.wayPointType == 0) pickupIconIds else dropIconIds
                val marker = it.markerFactory.createMarker(
                    iconIds[wayPoint.paxTransportIndex % iconIds.size]
                )
                routeMarkers.add(marker.also { m -> m.position = wayPoint.waypointPoi.getVehicleLatLng() })
            }
        }

        // The second pass adds a label marker for every stop.
        mapDelegate?.let { delegate ->
            wayPointList.forEach {
                // 创建起终点标签
                val id = if (it.wayPointType == 0) 36 else 37

                val vehiclePoi = it.waypointPoi

                // The two stops found in the first pass get anchorUValue -0.1; every other stop
                // gets 1.1. The value is passed to the marker factory in extData.
                val arguments = Bundle().apply {
                    putFloat(
                        "anchorUValue",
                        if (it.waypointTransportIndex != firstUpcarPoiTransportIndex && it.waypointTransportIndex != lastDowncarPoiTransportIndex) {
                            1.1F
                        } else {
                            -0.1F
                        }
                    )
                }

                val marker = delegate.markerFactory.createMarker(
                    id,
                    vehiclePoi,
                    extData = arguments
                )
                routeMarkers.add(marker.also { m -> m.position = it.waypointPoi.getVehicleLatLng() })
            }
        }
    }

    /**
     * Shows the ETA bubble only in overview mode, when not picking up, with a driver fix and a
     * non-empty ETA list. When those conditions fail, this method leaves any existing bubble
     * alone; clearEtaMarkers removes it instead.
     */
    private fun updateEtaMarker() {
        val etaList = etaList
        val driverNaviLatLng = driverNaviLatLng
        if (
            !etaList.isNullOrEmpty() &&
            naviMode == NAVI_MODE_OVERVIEW &&
            driverNaviLatLng != null &&
            !isPickingUp
        ) {
            val lastItem = etaList.last()
            val distance = lastItem.second.toFloat().distanceText
            val time = lastItem.third.toLong().durationText

            val lng = VehicleLatLng(driverNaviLatLng.latitude, driverNaviLatLng.longitude)

            try {
                // If the formatted texts match the cached ones, the bubble just follows the car.
                // Otherwise a new view is inflated and replaces the old marker.
                if (etaMarkers.isNotEmpty() && lastEtaDistance == distance && lastEtaTime == time) {
                    etaMarkers.forEach {
                        it.position = lng
                    }
                } else {
                    // The cache is updated before the mapDelegate check. Even so, a missing marker
                    // still routes the next call to this branch, because the isNotEmpty test
                    // fails.
                    lastEtaDistance = distance
                    lastEtaTime = time

                    val driverEtaView = LayoutInflater.from(context).inflate(
                        R.layout.hl_vehicle_hitch_bundle_eta_layout,
                        null
                    )
                    driverEtaView.findViewById<TextView>(R.id.etaDistanceText).text = distance
                    driverEtaView.findViewById<TextView>(R.id.etaTimeText).text = time

                    mapDelegate?.let {
                        etaMarkers.forEach { marker -> marker.remove() }
                        etaMarkers.clear()

                        val marker = it.markerFactory
                            .createMarker(driverEtaView, lng, 0.5F, 1.45F)
                            .also { m -> m.position = lng }

                        etaMarkers.add(marker)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun clearEtaMarkers() {
        etaMarkers.forEach {
            it.remove()
        }
        etaMarkers.clear()
    }

    /**
     * Walks every passenger in the current detail, not only the tracked ones. Pollers keep
     * running.
     */
    private fun clearAllPaxOverlays() {
        driverOrderDetailModel?.paxOrderDetailList?.forEach {
            clearPaxOverlays(it.key)
        }

        clearEtaMarkers()
    }

    /**
     * Builds the overview styling: SDK overlays are hidden, the car bitmap is set, and the route
     * uses the traffic textures. The passed part of the route uses a fresh blank 1x1 bitmap.
     * naviStrategy is read at build time, so the option must be rebuilt after a strategy change.
     */
    private fun buildDriverNaviOption(): NaviMapOption {
        val aMapNaviViewOptions = AMapNaviViewOptions().apply {
            setLaneInfoShow(false)
            setSensorEnable(false)
            setRealCrossDisplayShow(true)
            setSettingMenuEnabled(false)
            setTrafficBarEnabled(false)
            setAutoLockCar(false)
            setLayoutVisible(false)
            setTrafficLayerEnabled(false)
            setTrafficLine(false)
            setNaviArrowVisible(false)
            setCameraBubbleShow(false)
            setTilt(0)
            setLeaderLineEnabled(-1)
            setCarBitmap(driverPositionBitmap)
            setFourCornersBitmap(transparentBitmap)

            /*** 设置起终点的图标 ***/
            setStartPointBitmap(transparentBitmap)
            setEndPointBitmap(transparentBitmap)

            /*** 设置途径点的图标 ***/
            setWayPointBitmap(transparentBitmap)

            setPointToCenter(.5, .6)

            setRouteOverlayOptions(RouteOverlayOptions().apply {
                setLineWidth(120F)
                setSmoothTraffic(smoothBitmap)
                setUnknownTraffic(unknownBitmap)
                setSlowTraffic(slowBitmap)
                setJamTraffic(jamBitmap)
                setVeryJamTraffic(veryJamBitmap)
                setPassRoute(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
            })
        }
        return NaviMapOption(
            2,
            false,
            aMapNaviViewOptions,
            CustomViewOption(false),
            1,
            naviStrategy,
            2,
            false,
            1
        )
    }

    /**
     * Builds the guide styling, with lane info, car lock and auto zoom turned on. The last five
     * arguments come from naviSettingOption, so stored settings take effect only when this result
     * is passed to setOption.
     */
    private fun buildPaxNaviOption(): NaviMapOption {
        val aMapNaviViewOptions = AMapNaviViewOptions().apply {
            setLaneInfoShow(true)
            setSensorEnable(false)
            setRealCrossDisplayShow(true)
            setSettingMenuEnabled(false)
            setTrafficBarEnabled(false)
            setAutoLockCar(true)
            setLayoutVisible(false)
            setAutoDisplayOverview(false)
            setNaviArrowVisible(false)
            setAutoChangeZoom(true)
            setAfterRouteAutoGray(true)
            setTilt(0)
            setLeaderLineEnabled(-1)

            /*** 设置起终点的图标 ***/
            setStartPointBitmap(transparentBitmap)
            setEndPointBitmap(transparentBitmap)

            /*** 设置途径点的图标 ***/
            setWayPointBitmap(transparentBitmap)

            setPointToCenter(.5, .6)

            setRouteOverlayOptions(RouteOverlayOptions().apply {
                setPassRoute(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
            })
        }
        return NaviMapOption(
            1,
            true,
            aMapNaviViewOptions,
            CustomViewOption(true),
            naviSettingOption.trackingMode,
            naviSettingOption.strategy,
            naviSettingOption.broadcastMode,
            naviSettingOption.autoZoomMap,
            naviSettingOption.mapViewModeType
        )
    }

    // 公共辅助：计算距离
    private fun calculateDistance(from: VehicleLatLng, to: VehicleLatLng): Float {
        // Location.distanceBetween writes the distance in metres to results[0]. If it throws, 0 is
        // returned, which formatDistance then shows as 1米.
        var distance = 0f
        try {
            val results = floatArrayOf(0f)
            Location.distanceBetween(
                from.lat,
                from.lng,
                to.lat,
                to.lng,
                results
            )
            distance = results[0]
        } catch (e: Exception) {
        }
        return distance
    }

    // 公共辅助：查找经停点
    private fun findWayPoint(paxId: String, type: Int): WayPointModel? {
        // Returns the first stop matching both passenger and type, or null if there is none.
        return wayPointList.firstOrNull { it.paxId == paxId && it.wayPointType == type }
    }

    /**
     * Truncates the value and never switches units: 0.4 gives 1米 and 1534.8 gives 1534米.
     */
    private fun formatDistance(distance: Float): String {
        return if (distance < 1f) "1米" else
            "${distance.toInt()}米"
    }

    /**
     * On the first non-null result, every field is applied unconditionally. The broadcast mode is
     * only stored in the option there. Broadcast mapping: 1 gives concise, 2 gives mute, and any
     * other value gives detail, so 7 gives detail. View modes 1 and 2 pass through and anything
     * else becomes 0. Tracking mode 1 stays 1 and anything else becomes 0.
     */
    private fun applyNaviSetting(result: NaviSettingModel?) {
        if (lastNaviSetting == null && result != null) {
            val drivingStrategy = result.drivingStrategy
            applyStrategy(
                drivingStrategy.contains(0), // 0避免拥堵
                drivingStrategy.contains(2), // 2不走高速
                drivingStrategy.contains(1), // 1避免收费
                drivingStrategy.contains(3), // 3高速优先
                false
            )
            setOptionBroadcastMode(
                when (result.broadcastMode) {
                    1 -> BROADCAST_MODE_CONCISE
                    2 -> BROADCAST_MODE_MUTE
                    else -> BROADCAST_MODE_DETAIL
                }
            )
            setAutoZoom(result.autoZoomMap)
            setTrackingMode(if (result.trackingMode == 1) 1 else 0)
            setMapViewMode(
                when (result.mapViewModeType) {
                    1 -> 1
                    2 -> 2
                    else -> 0
                }
            )

            if (naviMode == NAVI_MODE_GUIDE) {
                setOption(buildPaxNaviOption())
            }
        } else {
            // A null result never replaces a stored setting. A null first result leaves
            // lastNaviSetting null, so the next result is treated as first again.
            if (lastNaviSetting == null || result == null) return

            var needRefresh = false

            /* 0避免拥堵 1避免收费 2不走高速 3高速优先*/
            if (
                lastNaviSetting?.drivingStrategy?.size != result.drivingStrategy.size
            ) {
                needRefresh = true
            } else {
                result.drivingStrategy.forEach {
                    if (lastNaviSetting?.drivingStrategy?.contains(it) != true) {
                        needRefresh = true
                        return@forEach
                    }
                }
            }

            if (needRefresh) {
                applyStrategy(
                    result.drivingStrategy.contains(0),
                    result.drivingStrategy.contains(2),
                    result.drivingStrategy.contains(1),
                    result.drivingStrategy.contains(3),
                    false
                )
            }

            // 播报模式：0：详细，1：简洁，2：静音
            if (lastNaviSetting?.broadcastMode != result.broadcastMode) {
                // Unlike the first branch, a changed broadcast mode is applied straight away
                // through setBroadcastMode rather than stored in the option.
                setBroadcastMode(
                    when (result.broadcastMode) {
                        1 -> BROADCAST_MODE_CONCISE
                        2 -> BROADCAST_MODE_MUTE
                        else -> BROADCAST_MODE_DETAIL
                    }
                )
            }

            // 自动缩放地图
            if (lastNaviSetting?.autoZoomMap != result.autoZoomMap) {
                setAutoZoom(result.autoZoomMap)
            }

            if (lastNaviSetting?.trackingMode != result.trackingMode) {
                setTrackingMode(if (result.trackingMode == 1) 1 else 0)
            }

            // 地图状态
            if (lastNaviSetting?.mapViewModeType != result.mapViewModeType) {
                setMapViewMode(
                    when (result.mapViewModeType) {
                        1 -> 1
                        2 -> 2
                        else -> 0
                    }
                )
            }

            // When only strategy or broadcast changed, the result is stored without rebuilding the
            // guide option, since neither is read from naviSettingOption here.
            if (
                lastNaviSetting?.autoZoomMap == result.autoZoomMap &&
                lastNaviSetting?.trackingMode == result.trackingMode &&
                lastNaviSetting?.mapViewModeType == result.mapViewModeType
            ) {
                lastNaviSetting = result
                return
            }

            if (naviMode == NAVI_MODE_GUIDE) {
                setOption(buildPaxNaviOption())
            }
        }

        lastNaviSetting = result
    }

    /**
     * Stacks a background circle and a 25dp head image, centred, in one marker. The background
     * size is 30.5dp rounded: at density 2, 61.5 truncates to 61 px. Sets the shared hasPaxMarkers
     * flag.
     */
    private fun addPaxHeadMarker(paxOrderId: String, headResId: Int, lng: VehicleLatLng) {
        val backgroundImage = ImageView(context).apply {
            setImageResource(R.drawable.hitch_vehicle_map_icon_background)
        }
        val headImage = ImageView(context).apply {
            setImageResource(headResId)
        }

        mapDelegate?.let {
            val context = context ?: return
            val factory = it.markerFactory
            val layout = FrameLayout(context).apply {
                val backgroundSize = (30.5F * resources.displayMetrics.density + 0.5F).toInt()
                addView(
                    backgroundImage,
                    FrameLayout.LayoutParams(backgroundSize, backgroundSize)
                )
                val headSize = 25.dp
                addView(
                    headImage,
                    FrameLayout.LayoutParams(headSize, headSize, Gravity.CENTER)
                )
            }
            val marker = factory.createMarker(
                layout,
                lng
            ).also { m -> m.position = lng }
            if (mPaxMarkersMap[paxOrderId] == null) mPaxMarkersMap[paxOrderId] = ArrayList(10)
            mPaxMarkersMap[paxOrderId]?.add(marker)

            hasPaxMarkers = true
        }
    }

    /**
     * Draws a straight two-point line between passenger and driver, not a computed walking route.
     * It is replaced on every call.
     */
    private fun drawPaxWalkLine(paxOrderId: String, from: VehicleLatLng, to: VehicleLatLng) {
        val hitchPaxWalkPath = HitchPaxWalkPath().apply {
            points = listOf(from, to)
        }

        mPaxWalkPolylineMap[paxOrderId]?.remove()
        val options = PolylineOptions().apply {
            addAll(
                hitchPaxWalkPath.points.map { LatLng(it.lat, it.lng) }
            )
            setCustomTexture(mWalkBitmapDescriptor)
        }.width(96f)
        mPaxWalkPolylineMap[paxOrderId] = aMap?.addPolyline(options) as Polyline
    }

    /**
     * The label shows the formatted distance and is anchored at the passenger position with
     * vertical anchor 1.35.
     */
    private fun addPaxDistanceMarker(paxOrderId: String, distance: String, to: VehicleLatLng) {
        val paxDistanceView = LayoutInflater.from(context).inflate(
            R.layout.hl_vehicle_hitch_bundle_pax_layout,
            null
        )
        paxDistanceView.findViewById<TextView>(R.id.paxDistanceText).text = distance

        mapDelegate?.let {
            val marker = it.markerFactory
                .createMarker(paxDistanceView, to, 0.5F, 1.35F)
                .also { m -> m.position = to }
            if (mPaxMarkersMap[paxOrderId] == null) mPaxMarkersMap[paxOrderId] = ArrayList(10)
            mPaxMarkersMap[paxOrderId]?.add(marker)
        }
    }

    /**
     * isFirstTime is false from every caller shown.
     */
    private fun applyStrategy(
        avoidCongestionOrder: Boolean,
        avoidGaodeHiway: Boolean,
        avoidFeeOrder: Boolean,
        gaodeHiwayFirst: Boolean,
        isFirstTime: Boolean = false,
    ) {
        // No preference at all falls back to DEFAULT_STRATEGY without asking the navigator. If
        // navi is null, the previous naviStrategy is kept.
        if (!avoidCongestionOrder &&
            !avoidGaodeHiway &&
            !avoidFeeOrder &&
            !gaodeHiwayFirst
        ) {
            naviStrategy = DEFAULT_STRATEGY
        } else {
            navi?.let {
                naviStrategy = it.strategyConvert(
                    avoidCongestionOrder,
                    avoidGaodeHiway,
                    avoidFeeOrder,
                    gaodeHiwayFirst,
                    isFirstTime
                )
            }
        }

        // Mirrored into the option so that the next buildPaxNaviOption uses the new strategy.
        naviSettingOption.strategy = naviStrategy

        navi?.setMultipleRouteNaviMode(false)

        // The route is shown only when at least one waypoint remains.
        if (wayPointList.isNotEmpty()) {
            showRoute(
                mutableListOf(wayPointList.first().position),
                wayPointList.map { it.position },
                naviStrategy
            )
        }
    }

    /**
     * Runs once. It builds the stops, forces the first route draw through routeChanged, creates
     * the map delegate and registers the LiveData observers. Stored settings load on the first
     * resume, and isNaviSettingLoaded is set even when no activity was available.
     */
    private fun init(orderDetail: HitchDriverOrderDetailModel) {
        if (isInitialized) return

        initNavi(orderDetail)
        routeChanged = true

        context?.let { context ->
            val map = getAMap()
            aMap = map
            if (map != null) {
                mapDelegate = MapDelegateGD(this, map, 1, -1, context)
            }
            aMap?.uiSettings?.setTiltGesturesEnabled(false)
        }

        getNaviViewModel().getEtaListLiveData().observe(this, Observer<List<Triple<Int, Int, Int>>> { list ->
            etaList = list
            updateEtaMarker()
        })

        // Only a status of exactly 0 counts toward tapCount; null and other values are ignored.
        getNaviViewModel().getNaviStatusLiveData().observe(this, Observer<Int> { status ->
            if (status != null && status == 0 && ++tapCount > 1) {
                naviEndCallback?.invoke()
                tapCount = 0
            }
        })

        lifecycleScope.launchWhenResumed {
            if (!isNaviSettingLoaded) {
                activity?.let { activity ->
                    val manager = VehicleNaviSettingsManager.getInstance(activity.application)
                    applyNaviSetting(manager.getDrivingSetting())
                }
                isNaviSettingLoaded = true
            }
        }

        isInitialized = true
    }

    /**
     * The order matters. routeChanged and isPickingUp are reset first, so init and
     * removeFinishedWayPoints can set routeChanged, and refreshPaxStates can set isPickingUp
     * again. The route and stop markers are redrawn only if a stop was removed or this is the
     * first call.
     */
    fun updateOrderDetail(driverOrderDetailModel: HitchDriverOrderDetailModel) {
        this.driverOrderDetailModel = driverOrderDetailModel
        routeChanged = false
        isPickingUp = false

        init(driverOrderDetailModel)

        removeFinishedWayPoints(driverOrderDetailModel)

        refreshPaxStates(driverOrderDetailModel)

        if (routeChanged && wayPointList.isNotEmpty()) {
            navi?.setMultipleRouteNaviMode(false)
            showRoute(
                mutableListOf(wayPointList.first().position),
                wayPointList.map { it.position },
                naviStrategy
            )
            redrawRouteMarkers()
        }

        updateEtaMarker()
    }

    /**
     * Unforced calls within 10 s of the last zoom return at once. lastZoomTime is updated before
     * the mode checks, so a call in guide mode still counts against the throttle.
     */
    fun zoomToFit(padding: IVehicleMap.Padding? = mapPadding, force: Boolean = false) {
        if (System.currentTimeMillis() - lastZoomTime < zoomIntervalMs && !force) {
            return
        }
        Log.d("NaviZoomTest", "  zoom")
        lastZoomTime = System.currentTimeMillis()

        try {
            // A padding different from the stored one is saved with 20dp added to top and bottom.
            // The default argument is the stored padding itself, so plain calls never change it.
            if (padding != null &&
                (padding.left != mapPadding.left ||
                        padding.right != mapPadding.right ||
                        padding.top != mapPadding.top ||
                        padding.bottom != mapPadding.bottom)
            ) {
                mapPadding = IVehicleMap.Padding(
                    padding.left,
                    padding.top + 20.dp,
                    padding.right,
                    padding.bottom + 20.dp
                )
            }

            // While a passenger is being picked up, the pickup scene replaces the whole-route
            // zoom.
            if (waitingPaxOrderId != "" && driverNaviLatLng != null) {
                Log.d("NaviZoomTest", " zoom zoomWaitStatus")
                showFailureToast(waitingPaxOrderId)
                return
            }

            // The overview frame covers all remaining stops, every tracked passenger and the
            // driver. The field list is reused, so it is cleared first.
            if (naviMode == NAVI_MODE_OVERVIEW && wayPointList.size > 0) {
                zoomPoints.clear()

                zoomPoints.addAll(
                    wayPointList.map {
                        VehicleLatLng(it.position.latitude, it.position.longitude)
                    }
                )

                mPaxPositionMap.values.forEach {
                    zoomPoints.add(it)
                }

                driverNaviLatLng?.let {
                    zoomPoints.add(VehicleLatLng(it.latitude, it.longitude))
                }

                mapDelegate?.vehicleMap?.zoomIntoArea(
                    mapPadding,
                    *zoomPoints.toTypedArray()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the overview button and opens the settings screen for a result. It cancels any queued
     * zoom loop and starts with voice follow turned off.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 禁用掉 导航里的缩放部分
        view.findViewById<View>(R.id.overviewButton)?.run {
            visibility = View.GONE
        }

        view.findViewById<View>(R.id.ll_navi_setting).setOnClickListener {
            throttleClick {
                context?.let {
                    startActivityForResult(
                        VehicleNaviSettingsManager.getSettingIntent(it),
                        NAVI_SETTING_REQUEST_CODE
                    )
                }
            }
        }

        mHandler.removeCallbacks(mLoopRunnable)

        // 自驾禁用 多途径点规划路径
        navi?.setMultipleRouteNaviMode(false)

        setFollowEnabled(false)
    }

    /**缩放地图以显示乘客起点、乘客位置和司机位置*/
    private fun showFailureToast(paxOrderId: String) {
        // Acts only in overview mode. It frames the passenger's start POI, all tracked passenger
        // positions and the driver into a local list, bypassing the zoomToFit throttle.
        try {
            if (naviMode == NAVI_MODE_OVERVIEW) {
                val zoomPoints = ArrayList<VehicleLatLng>(10)

                driverOrderDetailModel?.paxOrderDetailList?.get(paxOrderId)?.let {
                    zoomPoints.add(
                        VehicleLatLng(it.startPoi.lat, it.startPoi.lon)
                    )
                }

                zoomPoints.addAll(
                    mPaxPositionMap.values
                )

                driverNaviLatLng?.let {
                    zoomPoints.add(VehicleLatLng(it.latitude, it.longitude))
                }

                mapDelegate?.vehicleMap?.zoomIntoArea(
                    mapPadding,
                    *zoomPoints.toTypedArray()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reuses an existing poller for this order; observers are attached only when a poller is first
     * created. Each position fix is stored and triggers an overlay refresh. A lost position clears
     * the overlays but keeps the poller running.
     */
    private fun startPaxPositionTracking(paxOrderId: String) {
        try {
            val paxPositionManager = mPaxPositionManagerMap[paxOrderId]
                ?: HitchPaxPositionManager(this, PAX_POSITION_INTERVAL_MS).apply {
                    mPaxPositionManagerMap[paxOrderId] = this

                    observeUserPosition(this@HitchDriverOrderNaviFragment, Observer<VehicleUserPositionRes> { res ->
                        mPaxPositionMap[paxOrderId] = VehicleLatLng(res.lat, res.lon)
                        updatePaxPosition(paxOrderId)
                    })

                    observePositionLost(this@HitchDriverOrderNaviFragment, Observer<Boolean> { positionLost ->
                        if (positionLost) {
                            clearPaxOverlays(paxOrderId)
                        }
                    })
                }

            paxPositionManager.startLoop(paxOrderId, POSITION_REQUEST_FROM)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Speaks only while following in guide mode. The first prompt after entering guide mode is
     * preceded by the start announcement.
     */
    override fun onGetNavigationText(type: Int, text: String?) {
        if (!isFollowing || naviMode != NAVI_MODE_GUIDE) return
        announcePrepareToDepart()

        if (context != null && text != null) {
            if (TextUtils.isEmpty(text)) return

            var message: String = text

            // Generic waypoint wording is replaced, ignoring case, by the passenger start or end
            // label plus the next stop's short address. If the next stop is an end stop and no
            // stops follow it, the text is left as is.
            if ((message.contains("途经点") || message.contains("途径点")) && wayPointList.isNotEmpty()) {
                val prefix = if (wayPointList[0].wayPointType == 0) {
                    "乘客起点"
                } else if (wayPointList[0].wayPointType == 1 && wayPointList.size > 1) {
                    "乘客终点"
                } else null

                if (prefix != null) {
                    message = message.replace(
                        "途经点",
                        "$prefix${wayPointList[0].waypointPoi.shortAddr}",
                        true
                    ).replace(
                        "途径点",
                        "$prefix${wayPointList[0].waypointPoi.shortAddr}",
                        true
                    )
                }
            }

            ttsPlay(message)
        }
    }

    private fun setAutoZoom(autoZoom: Boolean) {
        naviSettingOption.autoZoomMap = autoZoom
    }

    /**
     * Example: transportOrder A start, B start, A end, B end gives passenger indices A→0 and B→1,
     * and waypoint indices 0, 1, 2, 3. A passenger missing from paxOrderDetailList still consumes
     * a passenger index but adds no stop, and waypointTransportIndex does not advance for it.
     */
    private fun initNavi(orderDetail: HitchDriverOrderDetailModel) {
        // 构建途经点
        var paxOrderIndex = 0
        var waypointTransportIndex = 0

        orderDetail.transportOrder.forEach { transportOderDetail ->
            val paxOrderDetail =
                orderDetail.paxOrderDetailList[transportOderDetail.paxOrderId]
            if (paxOrderIndexMap[transportOderDetail.paxOrderId] == null) {
                paxOrderIndexMap[transportOderDetail.paxOrderId] = paxOrderIndex++
            }
            paxOrderDetail ?: return@forEach

            val poi =
                if (transportOderDetail.transportType == 0) paxOrderDetail.startPoi else paxOrderDetail.endPoi
            val latLng = VehicleNaviLatLng(poi.lat, poi.lon)

            paxOrderIndexMap[transportOderDetail.paxOrderId]?.let { paxTransportIndex ->
                wayPointList.add(
                    WayPointModel(
                        paxId = paxOrderDetail.orderId,
                        paxTransportIndex = paxTransportIndex,
                        waypointTransportIndex = waypointTransportIndex,
                        wayPointType = transportOderDetail.transportType,
                        position = latLng,
                        waypointPoi = poi
                    )
                )
            }
            waypointTransportIndex++
        }
    }

    /**
     * Skips the update while either the driver or the passenger has no fix or a zero coordinate.
     */
    private fun updatePaxPosition(paxOrderId: String) {
        if (driverNaviLatLng == null) return
        if (driverNaviLatLng?.latitude == 0.0 || driverNaviLatLng?.longitude == 0.0) return

        if (mPaxPositionMap[paxOrderId] == null ||
            mPaxPositionMap[paxOrderId]?.lat == 0.0 ||
            mPaxPositionMap[paxOrderId]?.lng == 0.0
        ) return

        val latLng = VehicleLatLng(
            driverNaviLatLng!!.latitude,
            driverNaviLatLng!!.longitude
        )

        val distance = calculateDistance(
            latLng,
            mPaxPositionMap[paxOrderId]!!
        )

        // 两公里内显示乘客标签和步行线，超出则清除
        if (distance < PAX_DISTANCE_LIMIT_METERS) {
            val paxOrderDetail =
                driverOrderDetailModel?.paxOrderDetailList?.get(paxOrderId) ?: return

            val distanceText = formatDistance(distance)

            if (hasPaxMarkers && distanceText == lastPaxDistance) {
                mPaxMarkersMap[paxOrderId]?.forEach {
                    it.position = mPaxPositionMap[paxOrderId]!!
                }
            } else {
                lastPaxDistance = distanceText

                mPaxMarkersMap[paxOrderId]?.forEach {
                    it.remove()
                }
                mPaxMarkersMap[paxOrderId]?.clear()

                addPaxHeadMarker(paxOrderId, paxOrderDetail.paxHeadResId, mPaxPositionMap[paxOrderId]!!)
                addPaxDistanceMarker(paxOrderId, distanceText, mPaxPositionMap[paxOrderId]!!)
            }

            // 绘制乘客与司机之间的路线
            drawPaxWalkLine(
                paxOrderId = paxOrderId,
                from = mPaxPositionMap[paxOrderId]!!,
                to = latLng,
            )
        } else {
            // Going beyond the limit clears the overlays but keeps tracking, so they come back
            // when the passenger is within range again.
            clearPaxOverlays(paxOrderId)
        }
    }

    /**根据乘客订单状态移除已完成的经停点*/
    private fun removeFinishedWayPoints(orderDetail: HitchDriverOrderDetailModel) {
        // Cancelled (-1) and finished (60) passengers lose both stops. Statuses 40 and 50 lose
        // only their start stop. Other statuses keep both. Each type removes only its first
        // matching stop.
        orderDetail.paxOrderDetailList.forEach { (id, detail) ->
            when (detail.paxOrderStatus) {
                PAX_ORDER_STATUS_CANCELED, PAX_ORDER_STATUS_FINISHED -> {
                    findWayPoint(id, 0)?.let {
                        wayPointList.remove(it)
                        routeChanged = true
                    }

                    findWayPoint(id, 1)?.let {
                        wayPointList.remove(it)
                        routeChanged = true
                    }
                }
                PAX_ORDER_STATUS_PICKING_UP, PAX_ORDER_STATUS_IN_TRIP -> {
                    findWayPoint(id, 0)?.let {
                        wayPointList.remove(it)
                        routeChanged = true
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun clearPaxOverlays(paxOrderId: String) {
        mPaxMarkersMap[paxOrderId]?.forEach {
            it.remove()
        }
        mPaxMarkersMap[paxOrderId]?.clear()

        mPaxWalkPolylineMap[paxOrderId]?.remove()

        // This resets the shared flag even when another passenger's markers are still shown.
        hasPaxMarkers = false
    }

    /**
     * Every passenger with status 40 becomes the pending and waiting one; if several have it, the
     * last one iterated wins. All other passengers have their overlays cleared and their tracking
     * stopped. The ETA bubble is removed and the pickup scene is framed right away.
     */
    private fun refreshPaxStates(orderDetail: HitchDriverOrderDetailModel) {
        waitingPaxOrderId = ""
        orderDetail.paxOrderDetailList.forEach { (id, detail) ->
            if (detail.paxOrderStatus == PAX_ORDER_STATUS_PICKING_UP) {
                pendingPaxOrderId = id
                isPickingUp = true

                waitingPaxOrderId = id

                startPaxPositionTracking(id)

                clearEtaMarkers()

                showFailureToast(id)
            } else {
                clearPaxOverlays(id)
                stopPaxPositionTracking(id)
            }
        }
    }

    /*停止跟踪乘客位置*/
    private fun stopPaxPositionTracking(paxOrderId: String) {
        val paxPositionManager = mPaxPositionManagerMap.remove(paxOrderId)
        paxPositionManager?.stopLoop()
        mPaxPositionMap.remove(paxOrderId)
    }

    /**
     * This setter, setTrackingMode and setMapViewMode only store values. They reach the view
     * through buildPaxNaviOption.
     */
    private fun setOptionBroadcastMode(broadcastMode: Int) {
        naviSettingOption.broadcastMode = broadcastMode
    }

    private fun setTrackingMode(mode: Int) {
        naviSettingOption.trackingMode = mode
    }

    private fun setMapViewMode(lightNaviTypeDay: Int) {
        naviSettingOption.mapViewModeType = lightNaviTypeDay
    }

    /**
     * Repeating the current mode does nothing. Overview starts the zoom loop, applies the driver
     * styling and replays the stored order detail. Guide stops the loop, clears passenger and ETA
     * overlays, applies the guide styling with detailed voice, and schedules the start
     * announcement 1 s after the next resume.
     */
    fun changeNaviMode(naviMode: Int) {
        if (naviMode == this.naviMode) return

        this.naviMode = naviMode

        when (naviMode) {
            NAVI_MODE_OVERVIEW -> {
                ttsPlay("", true, true, 2)

                /*开启定时缩放地图*/
                mHandler.post(mLoopRunnable)

                setOption(buildDriverNaviOption())

                driverOrderDetailModel?.let {
                    updateOrderDetail(it)
                }

                updateEtaMarker()
            }
            NAVI_MODE_GUIDE -> {
                mHandler.removeCallbacks(mLoopRunnable)

                loopJob?.cancel()
                loopJob = null

                clearAllPaxOverlays()

                setOption(buildPaxNaviOption())

                setBroadcastMode(BROADCAST_MODE_DETAIL)

                pendingStartPrompt = true

                lifecycleScope.launchWhenResumed {
                    delay(1 * 1000)
                    announcePrepareToDepart()
                }
            }
            else -> {
            }
        }
    }

    fun setNaviEndCallback(callback: () -> Unit) {
        naviEndCallback = callback
    }

    /**
     * Stores the flag that gates voice prompts and passes its negation to ttsPlay.
     */
    fun setFollowEnabled(isFollowing: Boolean) {
        this.isFollowing = isFollowing
        ttsPlay("", !isFollowing, !isFollowing, 2)
    }

    fun isFollowEnabled(): Boolean {
        return isFollowing
    }

    fun updateNaviViewState(state: Int) {
        setCarStyle(state)
    }

    /**
     * Only an OK result from the settings screen opened in onViewCreated is handled. It goes
     * through the diff branch of applyNaviSetting once the fragment is resumed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == NAVI_SETTING_REQUEST_CODE) {
            lifecycleScope.launchWhenResumed {
                activity?.let {
                    val manager = VehicleNaviSettingsManager.getInstance(it.application)
                    applyNaviSetting(manager.getDrivingSetting(true))
                }
            }
        }
    }

    /**
     * A fix with a zero latitude or longitude is ignored for position use. The first callback
     * still forces a zoom regardless of the fix.
     */
    override fun onLocationChange(location: AMapNaviLocation?) {
        super.onLocationChange(location)

        if (location == null) return

        val currentLatLng = VehicleNaviLatLng(
            location.coord.latitude, location.coord.longitude
        )

        if (currentLatLng.latitude != 0.0 && currentLatLng.longitude != 0.0) {
            driverNaviLatLng = currentLatLng

            updateEtaMarker()

            if (isPickingUp) {
                updatePaxPosition(pendingPaxOrderId)
            }
        }

        if (isFirstZoom) {
            zoomToFit(force = true)
            isFirstZoom = false
        }
    }

    /**
     * Stops the zoom chain and its coroutine so that neither runs after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(mLoopRunnable)

        loopJob?.cancel()
        loopJob = null

        ttsPlay("", true, true, 2)
    }

    /**
     * The request code ties onViewCreated to onActivityResult. pickupIconIds and dropIconIds hold
     * three ids each, so a fourth passenger reuses the first colour.
     */
    companion object {
        const val NAVI_MODE_OVERVIEW = 1
        const val NAVI_MODE_GUIDE = 2
        const val PAX_ORDER_STATUS_PICKING_UP = 40
        const val PAX_ORDER_STATUS_IN_TRIP = 50
        const val PAX_ORDER_STATUS_FINISHED = 60
        const val PAX_ORDER_STATUS_CANCELED = -1
        const val BROADCAST_MODE_DETAIL = 0
        const val BROADCAST_MODE_CONCISE = 1
        const val BROADCAST_MODE_MUTE = 2
        const val POSITION_REQUEST_FROM = 2
        const val PAX_POSITION_INTERVAL_MS = 10000L
        const val PAX_DISTANCE_LIMIT_METERS = 2000L
        const val DEFAULT_STRATEGY = 10
        const val NAVI_SETTING_REQUEST_CODE = 1689
        const val DEFAULT_CAPACITY = 10

        val pickupIconIds = listOf(40, 42, 44)
        val dropIconIds = listOf(41, 43, 45)
    }
}
