/*
 * Lays a centre anchor view over a child map fragment and updates that anchor from two LiveData
 * streams: recommendation status and the recommended POI. A geocoder picked by style supplies both
 * streams. onActivityCreated configures the map and the anchor. It then picks a starting point in
 * a coroutine that waits for the resumed state, and calls initRecommendSpot, which subscribes to
 * the streams. Status changes switch the anchor between loading, arrow and bubble states, and POI
 * changes set the bubble text and selectedPoi. A group of timestamp fields is also shared:
 * pausedDuration is a timing baseline that time in the background pushes later, and reported,
 * startTime and lastReportTime decide which recommendation timing report is sent.
 */
package com.cytavel.maphitch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.cytavel.majia.R
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.lbs.PlatformCityMonitor
import com.cytavel.mapcommon.lbs.VehicleLocSync
import com.cytavel.mapcommon.util.MapABUtil
import com.cytavel.recommend.utils.RecommendUbt
import com.cytavel.vehiclemap.component.anchor.IVehicleAnchor
import com.cytavel.vehiclemap.component.anchor.VehicleAnchor
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode
import com.cytavel.vehiclemap.component.poi.VehicleGeocodeGDOld
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.util.MapUtils
import kotlinx.coroutines.delay

/**
 * 顺风车地图选点页：展示地图、中心锚点与推荐上车点。
 */
class HitchMapFragment : Fragment(), IHitchMap {

    companion object {
        /**
         * Argument key holding one of the STYLE_* values; onActivityCreated reads it.
         */
        const val STYLE_KEY = "hitch_map_style"

        /** 超简旧版 */
        const val STYLE_1 = 1 // very old

        /** 简版 */
        const val STYLE_2 = 2 // old

        /** 新版 */
        const val STYLE_3 = 3 // new

        const val STYLE_MAX_ALT = STYLE_3
        const val STYLE_MIN = STYLE_1
        const val STYLE_MID = STYLE_2
        const val STYLE_MAX = STYLE_3
    }

    private var mapFragment: VehicleMapFragment? = null
    private var mapView: IVehicleMap? = null
    private var geocoder: IVehicleGeocode? = null
    /**
     * first is the recommendation status stream and second is the recommended POI stream, both
     * returned by initRecommendSpot; it is null when there is no geocoder.
     */
    private var geocodeLiveData: Pair<MutableLiveData<IVehicleGeocode.RecommendSpotStatus>?, MutableLiveData<VehiclePoi>?>? = null
    private lateinit var vAnchor: IVehicleAnchor //地图中心居中图标
    private var selectedPoi: VehiclePoi? = null
    private var poiCallback: ((VehiclePoi?) -> Unit)? = null
    private var recommendStatus: IVehicleGeocode.RecommendSpotStatus? = null

    private var isAddressPending = false  //等待地址刷新
    private var pendingPoi: VehiclePoi? = null
    private var style: Int? = null//UI styles
    /**
     * True from onActivityCreated until the first recommended POI arrives; while true, the loading
     * bubble shows the init label.
     */
    private var isFirstLoad = false
    private val cityMonitor by lazy {
        PlatformCityMonitor(this)//监听城市
    }

    private val bizTag: String = "biz_hitch"

    private var startTime = 0L //记录移动或刷新开始的时间
    private var lastReportTime = 0L  //最近一次上报对应的开始时间
    private var loadDelay = 0L //地址加载延时
    private var loadEndTime = 0L //推荐请求结束时间
    private var reported = false //首次推荐耗时是否已上报
    private var isMoved = false  //是否由选点移动引起
    private var isLoading = false //是否在等待推荐结果
    private var isRetry = false  //是否主动刷新
    private var isAbEnabled = false //AB 是否开启

    private var fragmentStartTime = 0L // 页面初始化时间，用于耗时上报
    private var latChangeTime = 0L // 中心点首次变化时间
    private var hasLatChanged = false // 用于记录中心点是否变化过
    /**
     * A timestamp rather than a length. It is reset when the map gesture stream emits, at each
     * tracked STATUS_MAP_MOVING before the first report, and on skipped first reports; onResume
     * moves it later.
     */
    private var pausedDuration = 0L // 计时起点，切后台时顺延

    fun onMapCleared() {

    }

    /**
     * 点击中心气泡
     */
    private fun onBubbleClick(it: View) {
        // 回调当前选中的点
        poiCallback?.invoke(selectedPoi)

        // Only style 3 reports clicks. Any status other than LOAD_SUCCESS or LOAD_FAIL counts as
        // loading, including a null status.
        if (style == STYLE_3) {
            // 判断按钮是否为加载中
            val isLoading = getRecommendSpotStatus()?.value.let {
                it != IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS && it != IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
            }
            HitchMapUbt.reportClickAdd(selectedPoi, isLoading)
        }
    }

    /**
     * 中心点首次变化时记录时间
     */
    private fun onLatLngChanged(it: VehicleLatLng?) {
        // Only the first centre change is recorded. For example, with a baseline of 10_000 and a
        // change at 10_400, loadDelay is 400. With the AB flag on, both values are zeroed instead.
        if (!hasLatChanged) {
            latChangeTime = System.currentTimeMillis()
            hasLatChanged = true
            if (isAbEnabled) {
                loadDelay = 0L
                latChangeTime = 0L
            } else {
                loadDelay = latChangeTime - pausedDuration
            }
        }
    }

    /**
     * 推荐点状态变化时刷新锚点并上报耗时
     */
    private fun onRecommendStatusChanged(status: IVehicleGeocode.RecommendSpotStatus?) {
        // Consecutive identical statuses are ignored, so each anchor change and timing step runs
        // once per transition.
        if (recommendStatus == status) {
            return
        }
        recommendStatus = status
        when (status) {
            IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING -> {
                vAnchor.startLoading()
            }

            IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS -> {
                vAnchor.stopLoading()
                vAnchor.setArrowVisible(true)
            }

            IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL -> {//地址信息获取失败
                vAnchor.stopLoading()
                vAnchor.setArrowVisible(true)
            }

            IVehicleGeocode.RecommendSpotStatus.STATUS_MAP_MOVING,
            -> {
                vAnchor.setArrowVisible(false)
                vAnchor.showBubble(getLoadingLabel())
                // With recommendations disabled, the loading bubble is still shown but no timing
                // is started.
                if (geocoder?.isRecommendEnabled() != true) return

                // isMoved and isRetry are carried over until the request finishes.
                setFlags(loading = true, moving = isMoved, retry = isRetry)

                // Restarts the interval at the actual movement, replacing any start time set by
                // moveTo or showCenterMarker.
                startTime = System.currentTimeMillis()
                // 首次耗时未上报时重置计时起点
                if (!reported) {
                    pausedDuration = startTime
                }
            }

            IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS,
            IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_FAIL -> {
                // 首次推荐耗时未上报
                if (!reported) {
                    loadEndTime = System.currentTimeMillis()

                    // 中心点未变化过时只重置计时起点
                    if (latChangeTime == 0L && !isAbEnabled || loadEndTime == 0L) {
                        pausedDuration = System.currentTimeMillis()
                        return
                    }
                    // Measured from page set-up: with fragmentStartTime 10_000 and loadEndTime
                    // 11_200 this gives 1200.
                    val recommendTime = loadEndTime - fragmentStartTime // 请求推荐耗时
                    RecommendUbt.reportRecommendTiming(
                        recommendTime.toInt(),
                        3,
                        (latChangeTime - fragmentStartTime).toInt(),
                        latChangeTime,
                        loadEndTime,
                        fragmentStartTime
                    )

                    // 上报推荐点（请求推荐耗时）
                    val statusCode =
                        if (status == IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS) 1 else 2

                    RecommendUbt.reportRecommendLoad(
                        1,
                        latChangeTime, // 中心点首次变化时间
                        loadEndTime, // 推荐请求结束时间
                        pausedDuration, // 计时起点
                        (loadEndTime - pausedDuration).toInt(), // 地址信息加载耗时
                        (loadDelay).toInt(),
                        statusCode
                    )

                    reported = true
                }

                // 移动或刷新后的推荐耗时上报，并重置状态
                else if (startTime != 0L && startTime != lastReportTime) {
                    val now = System.currentTimeMillis()
                    val success =
                        status == IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS
                    val statusCode = if (success) 1 else 2
                    // A move outranks a retry: moveTo gives type 1, showCenterMarker gives type 3,
                    // and any other start gives type 2.
                    val type = when {
                        isMoved -> 1
                        isRetry -> 3
                        else -> 2
                    }
                    RecommendUbt.reportHotSpot(1, type, startTime, now, statusCode)
                    lastReportTime = startTime
                    // 重置状态变量
                    setFlags()
                }
            }

            IVehicleGeocode.RecommendSpotStatus.STATUS_MAP_MOVED -> {

            }
            IVehicleGeocode.RecommendSpotStatus.STATUS_ZOOMING -> {

            }
            IVehicleGeocode.RecommendSpotStatus.STATUS_ZOOMED -> {

            }
            else -> {//none
                // A null or unlisted status only stops the spinner and leaves the arrow and bubble
                // as they were.
                vAnchor.stopLoading()
                return
            }
        }
    }

    private fun onRecommendPoiChanged(it: VehiclePoi?) {
        isFirstLoad = false
        // After a manual pick, the incoming POI gets that pick's addresses, or empty strings if
        // pendingPoi is null. The incoming object is changed in place, and this applies to one POI
        // only.
        if (isAddressPending) { //沿用手动选点的地址
            if (it != null) {
                it.shortAddr = pendingPoi?.shortAddr ?: ""
            }
            if (it != null) {
                it.longAddr = pendingPoi?.longAddr ?: ""
            }
            isAddressPending = false
        }
        selectedPoi = it
        // Anchor updates wait until the fragment is resumed. A null POI or a null shortAddr shows
        // the failure text, and the recommend label is added only when recommend is true.
        lifecycleScope.launchWhenResumed {
            vAnchor.setVehiclePoi(it)
            val poiText = it?.shortAddr ?: getString(R.string.map_hitch_poi_failed)

            vAnchor.showBubble(poiText, if (it?.recommend == true) getRecommendLabel() else null)
        }
    }

    private fun onMapLoaded(loaded: Boolean) {
        lifecycleScope.launchWhenResumed {
            pausedDuration = System.currentTimeMillis()
        }
    }

    /**
     * Calling with no arguments resets all three flags to false.
     */
    private fun setFlags(loading: Boolean = false, moving: Boolean = false, retry: Boolean = false) {
        isLoading = loading //是否是等待加载的图标
        isRetry = retry //是否主动刷新
        isMoved = moving  //是否选点移动引起
    }

    private fun getRecommendLabel() = when (style) {
        STYLE_2 -> getString(R.string.map_hitch_poi_recommend_old)
        else -> getString(R.string.map_hitch_poi_recommend)
    }

    private fun applyPoi(poi: VehiclePoi, isManualInput: Boolean) {
        mapFragment?.triggerMapUpdate()
        if (isManualInput) {
            // Setting LOAD_SUCCESS through the status observer stops the spinner and shows the
            // arrow before the map moves.
            geocoder?.getRecommendSpotStatus()?.value = IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
            val currentCameraPos = mapView?.getCenter()
            // Starts at Float.MAX_VALUE, so an unknown map centre always takes the move branch.
            var distance = Float.MAX_VALUE
            currentCameraPos?.let { cameraPos ->
                distance = MapUtils.calculateDistance(
                    cameraPos,
                    VehicleLatLng(poi.lat, poi.lon)
                )
            }
            // When the pick is within 1 unit of the current centre, the map is not moved. The pick
            // is published directly and its addresses are kept for the next recommended POI.
            if (distance <= 1) {
                //距离很近时沿用选中点的地址
                isAddressPending = true
                pendingPoi = poi
                geocoder?.getSelectedPoi()?.value = poi
            } else {
                geocoder?.setSelectedPoi(poi)
                isAddressPending = false
                mapView?.moveTo(VehicleLatLng(poi.lat, poi.lon), false)
            }
        } else {
            moveToPoi(poi)
        }
    }

    private fun getInitLabel() = when (style) {
        STYLE_2 -> getString(R.string.map_hitch_poi_init_old)
        else -> getString(R.string.map_hitch_poi_init)
    }

    /**
     * 根据样式获取加载中文本
     */
    private fun getLoadingLabel(): String = if (isFirstLoad) {
        // The first load shows the init text. Style 2 uses the older strings, and every other
        // style uses the default ones.
        getInitLabel()
    } else {
        when (style) {
            STYLE_2 -> getString(R.string.map_hitch_poi_loading_old)
            else -> getString(R.string.map_hitch_poi_loading)
        }
    }


    /**
     * 获取地址信息
     *
     * @return IVehicleGeocode?
     */
    override fun getGeocode() = geocoder


    /**
     * 移动到指定点并沿用其地址
     * @param poi VehiclePoi
     */
    override fun moveToPoi(poi: VehiclePoi) {
        // Publishes LOAD_SUCCESS and requests a recommendation, then marks the address as pending.
        // The order matters: the pending flag must be set before the POI is written, so the
        // recommended POI that follows keeps this POI's addresses.
        geocoder?.getRecommendSpotStatus()?.value = IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
        hideCenterMarker()
        isAddressPending = true
        pendingPoi = poi
        mapView?.moveTo(
            VehicleLatLng(poi.lat, poi.lon),
            false
        )
        geocoder?.getSelectedPoi()?.value = poi

    }

    override fun setMapGestureEnabled(enabled: Boolean) {
        // Only disabling gestures triggers a recommendation request; enabling them does nothing.
        if (!enabled) {
            geocoder?.requestRecommendSpot()
        }
    }

    override fun clearMap() {
        // The move back to the current location waits until the fragment is resumed.
        lifecycleScope.launchWhenResumed {
            mapView?.moveToHere()
        }
    }

    override suspend fun setMapLocked(isLocked: Boolean) {
        mapView?.moveToHere(isLocked)
    }

    override fun moveToOther(poi: VehiclePoi, isManualInput: Boolean) {
        applyPoi(poi, isManualInput)
    }

    override fun moveToLatLng(latLng: VehicleLatLng) {
        mapView?.moveTo(latLng)
    }

    override fun moveTo(poi: VehiclePoi, isManualInput: Boolean) {
        setFlags(moving = true)
        startTime = System.currentTimeMillis()
        applyPoi(poi, isManualInput)
    }

    /**
     * 主动刷新：回到当前位置
     */
    override fun showCenterMarker() {
        // Marks this as a retry with its own start time, then returns to the current location; the
        // status handler measures the timing.
        setFlags(retry = true)
        startTime = System.currentTimeMillis()
        clearMap()
    }

    override fun hideCenterMarker() {
        geocoder?.requestRecommendSpot()
    }

    /**
     * 设置气泡点击回调
     */
    override fun setPoiClickListener(callback: ((VehiclePoi?) -> Unit)?) {
        poiCallback = callback
    }

    /**
     * 获取推荐地址
     */
    private suspend fun initRecommendSpot(lng: VehicleLatLng? = null) {
        // A missing coordinate is awaited from the map location. If there is no geocoder, nothing
        // is initialised and nothing is observed.
        geocodeLiveData = geocoder?.let { geocode ->
            val loc = lng ?: mapView?.awaitLocation()?.let { location ->
                VehicleLatLng(location.latitude, location.longitude)
            }
            geocode.initRecommendSpot(loc)
        }

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        geocodeLiveData?.first?.observe(viewLifecycleOwner) {
            onRecommendStatusChanged(it)
        }

        geocodeLiveData?.second?.observe(viewLifecycleOwner) {
            onRecommendPoiChanged(it)
        }
    }

    override fun getRecommendSpotStatus(): MutableLiveData<IVehicleGeocode.RecommendSpotStatus>? {
        return geocoder?.getRecommendSpotStatus()
    }

    override fun getSelectedPoi(): MutableLiveData<VehiclePoi>? {
        return geocoder?.getSelectedPoi()
    }

    override fun getMapGD(): VehicleMapGD? {
        // Returns null when the map is not the VehicleMapGD type.
        return mapView as? VehicleMapGD
    }

    override fun getZoomLevel(): Int? {
        return style
    }

    override fun refreshMap() {
        mapFragment?.openMapLocationFollow()
    }

    // ---------------------- activity lifecycle ----------------------
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isFirstLoad = true
        // Without arguments the style is STYLE_2. If arguments exist but lack the key,
        // Bundle.getInt returns 0, which gets the default anchor and default labels.
        style = arguments?.getInt(STYLE_KEY) ?: STYLE_2

        // init map
        val vehicleMapFragment = childFragmentManager.findFragmentById(R.id.fragMap) as VehicleMapFragment
        mapFragment = vehicleMapFragment
        val args = Bundle().apply {
            // The map type is 1 for style 3 and 0 for the others; these arguments are set before
            // vehicleMap is read.
            putInt(
                "vehicle_map_type",
                if (style == STYLE_3) 1 else 0
            )
            putInt(
                "key_map_business",
                1
            )
        }
        vehicleMapFragment.arguments = args
        mapView = vehicleMapFragment.vehicleMap
        mapView?.observeCenter(viewLifecycleOwner) {
            onLatLngChanged(it)
        }

        mapView?.getGestureLiveData()?.observe(viewLifecycleOwner) {
            onMapLoaded(it)
        }

        // The geocoder is chosen by style. Both choices cast the map to VehicleMapGD, which throws
        // if it is another type.
        geocoder = if (style == STYLE_3) {
            VehicleGeocodeGDHitch(this, mapView as VehicleMapGD, 1)
        } else {
            VehicleGeocodeGDOld(this, mapView as VehicleMapGD, 1)
        }

        // Baseline for the first recommendation timing, taken after the map and geocoder are set
        // up.
        fragmentStartTime = System.currentTimeMillis()

        // anchor init
        vAnchor = when (style) {
            // Style 1 and style 2 get their own anchors. Any other value, including 0, gets
            // VehicleAnchor.
            STYLE_1 -> VehicleAnchorVeryOld(requireContext())
            STYLE_2 -> VehicleAnchorOld(requireContext())
            else -> VehicleAnchor(requireContext())
        }
        (view?.findViewById<View>(R.id.flAnchor) as FrameLayout)
            .addView(vAnchor as View)
        // Starts with the arrow hidden and the init text, before any status arrives.
        vAnchor.setArrowVisible(false)
        vAnchor.showBubble(getInitLabel())

        vAnchor.getBubbleContainer()?.setOnClickListener {
            onBubbleClick(it)
        }

        // bootstrap map center & recommend
        lifecycleScope.launchWhenResumed {
            var loc: VehicleLatLng? = null
            // Start point priority: a POI shared under bizTag, then the local city (unparsable
            // coordinates become 0.0), then the device location. If the city lookup returns null,
            // loc stays null and initRecommendSpot waits for the map location.
            val sharedPoi = VehicleLocSync.getSharedPoi(bizTag)
            if (sharedPoi != null) {
                loc = VehicleLatLng(sharedPoi.lat, sharedPoi.lon)
                moveToPoi(sharedPoi)
            } else if (cityMonitor.isNewPoiEnabled()) {
                cityMonitor.getLocalCityInfo()?.let {
                    val latLng = VehicleLatLng(
                        it.latitude?.toDoubleOrNull() ?: 0.0,
                        it.longitude?.toDoubleOrNull() ?: 0.0,
                    )
                    loc = latLng
                    moveToLatLng(latLng)
                }
            } else {//定位地址
                setMapLocked(false)
                loc = mapView?.awaitLocation()?.let {
                    VehicleLatLng(it.latitude, it.longitude)
                }
            }

            // Waits 50 ms after the start move before subscribing to recommendations.
            delay(50)
            initRecommendSpot(loc)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once. It stays false when there is no context.
        context?.let { isAbEnabled = MapABUtil.isFeatureOpen(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_hitch_map, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops recommendations and drops the geocoder, so the getters then return null.
        geocoder?.pauseRecommend()
        geocoder = null
    }

    private var pauseTimestamp = 0L  //页面暂停 (退出)
    private var resumeTimestamp = 0L //页面恢复 (回到前台)

    override fun onPause() {
        pauseTimestamp = System.currentTimeMillis()
        super.onPause()
    }

    override fun onResume() {// 后台停留时间计入计时起点
        super.onResume()
        resumeTimestamp = System.currentTimeMillis()
        // The first resume has no pause to measure. Later resumes add the time spent in the
        // background, for example 4000 − 1000 = 3000 ms, to the baseline.
        if (pauseTimestamp != 0L) {
            val backgroundTime = resumeTimestamp - pauseTimestamp
            pausedDuration += backgroundTime
        }
    }
}
