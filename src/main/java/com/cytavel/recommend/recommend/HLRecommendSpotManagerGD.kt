/*
 * Keeps a pickup-spot recommendation in step with the center of an AMap map, using either the
 * self-built HLRecommendSpotManager or the AMap RecommendSpotManager, picked once from MapABUtil
 * when the object is built. Camera and touch listeners turn gestures into RecommendSpotStatus
 * values, which updateStatus stores and posts to statusLiveData; the observer handleStatusChange
 * then arms or cancels a timeout on the main-thread handler. Attach callbacks from the active
 * manager do one of three things: repost the cached POI, resolve the attached spot in a coroutine
 * task, or fall back to reverse geocoding the center, and the POI goes out through poiLiveData.
 * initRecommendSpot wires these callbacks once, and release runs by itself on ON_DESTROY.
 */
package com.cytavel.recommend.recommend

import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.pickupspot.AreaInfo
import com.amap.pickupspot.AreaStyle
import com.amap.pickupspot.RecommendSpotInfo
import com.amap.pickupspot.RecommendSpotManager
import com.amap.pickupspot.RecommendSpotOptions
import com.amap.pickupspot.RequestRecommendSpotListener
import com.cytavel.majia.R
import com.cytavel.map.manager.HLMapLbsManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.mapbundle.base.MapFactory
import com.cytavel.mapbundle.recommend.RecommendSpotHelper
import com.cytavel.recommend.component.HLRecommendSpotManager
import com.cytavel.recommend.component.HLRecommendSpotOptions
import com.cytavel.recommend.galileo.GalileoUtils
import com.cytavel.recommend.model.IRecommendLatLng
import com.cytavel.recommend.model.IRecommendPoi
import com.cytavel.recommend.model.LocSource
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.model.RecommendUserActionType
import com.cytavel.recommend.recommend.HLIVehicleGeocode.RecommendSpotStatus
import com.cytavel.recommend.utils.HLRecommendUserActionUtil
import com.cytavel.recommend.utils.HLRecommendUtil
import com.cytavel.recommend.utils.MapABUtil
import com.cytavel.recommend.utils.RecommendUbt
import com.cytavel.recommend.utils.getContext
import com.yanzhenjie.permission.AndPermission
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 高德推荐点管理器
 *
 * 负责：
 * 1. 处理地图拖拽/缩放/定位
 * 2. 逆地理编码获取地址信息
 * 3. 支持自有推荐点和地图SDK推荐点两种模式
 *
 * 状态流转：
 * - IDLE: 初始状态
 * - MAP_MOVING: 地图移动中
 * - MAP_MOVED: 地图移动完成
 * - RECOMMEND_LOADING: 推荐点加载中
 * - RECOMMEND_LOAD_SUCCESS/FAIL: 加载完成
 */
open class HLRecommendSpotManagerGD(
    private val lifecycleOwner: LifecycleOwner,
    val aMap: AMap,
    private val mapBusiness: Int = -1,
) : HLIVehicleGeocode, VehicleRecommendSpotProvider.RecommendSpotActionFeatureCallback {

    /**
     * GEOCODE_MIN_DURATION_MS is the shortest time queryRecommendPoi may take before it returns;
     * MODE_VEHICLE is the mode sent with the location feedback report in ubtRunnable.
     */
    companion object {
        const val GEOCODE_MIN_DURATION_MS = 100L
        const val MODE_VEHICLE = 1
        const val MODE_SELF = 2
    }

    /** 日志标签 */
    internal val logTag = "HLRecommendSpotManager"

    // ==================== 地图移动检测配置 ====================
    /** 地图移动距离阈值（米）*/
    private val moveDistanceThreshold = 0.2

    // ==================== 懒加载的推荐点管理器 ====================
    /** 高德地图SDK推荐点管理器（懒加载）*/
    private val amapSpotManagerLazy by lazy { createAmapSpotManager() }

    /** 自有推荐点管理器（懒加载）*/
    private val hlSpotManagerLazy by lazy { createHlSpotManager() }

    // ==================== LiveData 数据流 ====================
    /** 推荐点状态变化流 */
    private val statusLiveData = MutableLiveData<RecommendSpotStatus>()

    /** 推荐点POI数据变化流 */
    internal val poiLiveData = MutableLiveData<IRecommendPoi?>()

    /** 是否有区域信息 */
    private val loadingLiveData = MutableLiveData<Boolean>()

    /** 区域信息列表变化流 */
    private val areaListLiveData = MutableLiveData<List<AreaInfo>?>()

    /** 选中区域信息变化流 */
    private val selectedAreaLiveData = MutableLiveData<AreaInfo?>()

    // ==================== 配置项 ====================
    /** 为 false 时吸附结果只回到空闲状态 */
    private var autoAttachEnabled = true

    /** 高德SDK吸附距离（米）*/
    private var attachDistance = 100

    /** 自有推荐点吸附距离（米）*/
    private var selfAttachDistance = 150

    /** 是否启用业务区域吸附 */
    private val businessAreaAdsorb = true

    /** 异步任务调度Handler */
    internal val handler = Handler(Looper.getMainLooper())

    // ==================== 状态管理 ====================
    /** 当前推荐点状态 */
    private var recommendStatus = RecommendSpotStatus.STATUS_IDLE

    /** 推荐点吸附计数（成功次数）*/
    private var attachCount = 0

    /** 地图是否正在变化中 */
    private var cameraChanging = false

    /** 用户是否已触摸过地图 */
    private var userTouched = false

    /** 推荐点吸附是否已停止 */
    private var stopped = false

    /** 是否启用业务区域吸附 */
    private var adsorbEnabled = false

    // ==================== 流程控制标志 ====================
    /** 首次吸附成功后关闭业务区域吸附 */
    private var areaAdsorbClosed = false

    /** 是否启用超时机制 */
    private var retryEnabled = true

    /** 是否缺少权限 */
    private var noPermission = false

    /** 超时时间（毫秒）*/
    private var timeoutMs = 5000L

    /** 用户是否正在拖拽地图 */
    private var userDragging = false

    /** 用户行为类型 */
    private var userActionType = RecommendUserActionType.DEFAULT

    private var pendingSuccess = false

    // ==================== 位置和推荐点数据 ====================
    /** 当前吸附的推荐点信息 */
    private var attachedSpotInfo: RecommendSpotInfo? = null

    /** 最后一次逆地理编码结果（高德格式）*/
    private var lastRegeocode: RegeocodeAddress? = null

    /** 最后一次逆地理编码地址 */
    private var lastReGeoAddress: HLReGeoAddress? = null

    /** 是否已初始化 */
    private var initialized = false

    /** 当前推荐POI */
    internal var currentRecommendPoi: RecommendPoi? = null

    private var cachedPoi: RecommendPoi? = null

    /** 是否有待处理的定位吸附 */
    internal var locationPending = false

    /** 选中的POI */
    internal var selectedPoi: RecommendPoi? = null

    /** 逆地理编码协程任务 */
    private var geocodeJob: Job? = null

    /** 是否需要重置吸附状态 */
    private var needAdsorbReset = false

    // ==================== 请求时间追踪 ====================
    /** 最后一次请求发送时间 */
    private var lastRequestTime = 0L

    /** 最后一次响应接收时间 */
    private var lastResponseTime = 0L

    // ==================== 相机位置追踪 ====================
    /** 上一个相机位置 */
    private var previousCameraPosition: CameraPosition? = null

    /** 当前相机位置 */
    internal var lastCameraPosition: CameraPosition? = null

    /** 待处理的POI */
    internal var pendingPoi: RecommendPoi? = null

    /** 延迟任务引用 */
    private var delayedTask: Runnable? = null

    /** 双指手势标志 */
    private var twoFingerGesture = false

    // ==================== 功能开关 ====================
    /** 是否使用自有推荐点（vs 高德地图SDK）*/
    private val useSelfRecommend: Boolean = MapABUtil.getUseType(getContext()).first

    /** 定位时是否主动吸附推荐点 */
    private val locateAttachEnabled: Boolean = MapABUtil.isLocateAttachEnabled(getContext())

    /** 首次吸附后缩小吸附距离 */
    private val resetAttachRunnable = Runnable {
        // Posted 50 ms after the camera stops, unless a location attach is pending. Once at least
        // one attach has succeeded, it narrows the attach distance of the active manager from 100
        // (SDK) or 150 (self) down to 5. Every onCameraChange and onCameraChangedTo cancels it.
        if (attachCount >= 1) {
            if (useSelfRecommend) {
                hlSpotManagerLazy.setAttachDistance(5, 1)
            } else {
                amapSpotManagerLazy.setAttachDistance(5, 1)
            }
        }
    }

    /**
     * 上报用户操作事件 (UBT)
     * 请求发出后未收到响应时记录移动前的相机位置
     */
    private val ubtRunnable = Runnable {
        // Runs 3000 ms after a user-touched camera stop. If a request time was stamped and no
        // response came in after it, it reports the camera target from before the move. Example:
        // lastRequestTime 10 000 and lastResponseTime 9 000 send a report; a response at 10 400
        // suppresses it.
        val requestTime = lastRequestTime
        if (requestTime != 0L && lastResponseTime < requestTime) {
            previousCameraPosition?.let {
                RecommendUbt.reportLocationFeedback(
                    null,
                    MODE_VEHICLE,
                    HLLatLonPoint(it.target.latitude, it.target.longitude)
                )
            }
        }
    }

    /** 逆地理编码任务 */
    private val geocodeRunnable = Runnable { requestGeocode() }

    /** 设置推荐成功任务 */
    internal val successRunnable = Runnable {
        // Posted after a LOAD_SUCCESS or after a cached POI is reposted, with delays of 100, 150
        // or 550 ms, so that GET_SUCCESS comes after the load result. Each caller removes it
        // before posting, so only the latest one fires.
        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS)
    }

    /** 超时处理任务 */
    private val timeoutRunnable = Runnable {
        // handleStatusChange arms this timeoutMs (5000 by default) after most statuses. In self
        // mode, while still LOADING and with a readable center, it hands the center to
        // RecommendTimeoutTask and posts no failure. Otherwise a gesture still in MAP_MOVING ends
        // as LOAD_TIMEOUT and any other status ends as LOAD_FAIL.
        val centre = createLocationSpot()
        if (useSelfRecommend && recommendStatus == RecommendSpotStatus.STATUS_RECOMMEND_LOADING && centre != null) {
            lifecycleOwner.lifecycleScope.launch { RecommendTimeoutTask(this@HLRecommendSpotManagerGD, centre).run() }
            return@Runnable
        }
        updateStatus(
            if (recommendStatus == RecommendSpotStatus.STATUS_MAP_MOVING) {
                RecommendSpotStatus.STATUS_RECOMMEND_LOAD_TIMEOUT
            } else {
                RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
            }
        )
    }

    /**
     * Observers are registered on lifecycleOwner, so statuses posted by updateStatus reach
     * handleStatusChange only while the owner is at least STARTED, as LiveData does.
     */
    init {
        // 配置AB测试使用类型
        MapABUtil.setUseNewType(useSelfRecommend)
        var locateAvailable = true
        // retryEnabled starts as true, so this check runs. Without fine-location permission, or
        // with both GPS and network providers off, noPermission is set. Every attach and request
        // callback then publishes a null POI and a no-permission failure until a real pan clears
        // the flag in onCameraChange.
        if (retryEnabled && !canLocate()) {
            noPermission = true
            locateAvailable = false
        }
        HLRecommendUtil.setLocateAvailable(locateAvailable)
        statusLiveData.observe(lifecycleOwner) { status -> handleStatusChange(status) }
        poiLiveData.observe(lifecycleOwner) { poi -> reportRecommendPoi(poi) }

        // 监听生命周期，页面销毁时自动清理
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Clearing every callback keeps the pending geocode, timeout, UBT, success and
                // delayed reuse runnables from firing after destroy; release then detaches and
                // destroys the active spot manager.
                handler.removeCallbacksAndMessages(null)  // 清除所有回调
                release()  // 释放资源
            }
        })
    }

    /**
     * 地图中心点
     */
    private fun createLocationSpot(): RecommendLatLng? {
        // Reads the live camera target; callers treat a null result as having no usable center and
        // stop there.
        return RecommendLatLng.from(aMap.cameraPosition.target)
    }

    /**
     * 配置自定义推荐点
     */
    private fun configureSpotManager(recommendSpotManager: RecommendSpotManager) {
        // Applied when the grey value "map.selfdefined.recommendspot" is "true": three spots, a
        // 1000 ms custom-spot timeout, display mode 2, and a VehicleRecommendSpotProvider that
        // calls back getUserActionFeature on this object.
        recommendSpotManager.setSpotCount(3)
        recommendSpotManager.setRequestCustomRecommendSpotTimeout(1000L)
        recommendSpotManager.setRecommendSpotDisplayMode(2)
        recommendSpotManager.setRecommendSpotProvider(
            VehicleRecommendSpotProvider(
                getContext(),
                defaultSpotTimeout = 1000L,
                actionFeatureCallback = this
            )
        )
    }

    /**
     * 默认推荐点
     */
    private fun configureDefaultSpotManager(recommendSpotManager: RecommendSpotManager) {
        // Applied for any other grey value, including null: three spots, a 500 ms timeout, display
        // mode 0 and no custom provider.
        recommendSpotManager.setSpotCount(3)
        recommendSpotManager.setRequestCustomRecommendSpotTimeout(500L)
        recommendSpotManager.setRecommendSpotDisplayMode(0)
        recommendSpotManager.setRecommendSpotProvider(null)
    }

    /**
     * 逆地理编码请求
     */
    @Synchronized
    private suspend fun queryRecommendPoi(
        location: IRecommendLatLng, businessIdentify: String
    ): IRecommendPoi? {
        // The start time is taken first so that the end of the method can pad the total duration
        // to GEOCODE_MIN_DURATION_MS.
        val startTime = System.currentTimeMillis()
        val query = HLReGeoCodeQuery()
        query.appKey = "YOUR_APP_KEY"
        query.secretKey = "YOUR_SECRET_KEY"
        query.reGeoQueryType = "regeo_query_type_gd"
        query.point = HLLatLonPoint(location.lat, location.lng)
        query.radius = 100f
        query.layLonType = "autonavi"
        query.businessIdentify = businessIdentify

        val result = HLMapLbsManager.getReGeoAddress(getContext(), query)
        // AOIs are sorted by area from small to large, so originalShortAddr takes the name of the
        // smallest enclosing AOI, or the empty string when there is none.
        val aois = result?.aoiItems?.sortedBy { aoiItem -> aoiItem.aoiArea }
        val address = result?.reGeoAddress

        // A null address, or an address whose short address ends up empty, makes the method return
        // null; callers publish null as STATUS_RECOMMEND_LOAD_FAIL.
        val poi = address?.let {
            RecommendPoi().apply {
                mapLat = location.lat
                mapLon = location.lng
                lat = location.lat
                lon = location.lng
                longAddr = it.formatAddress
                shortAddr = it.formatAddress
                adCode = it.adCode
                cityCode = it.cityCode
                // An empty city name falls back to the district, so cityName is still filled for
                // addresses that carry only a district.
                cityName = if (TextUtils.isEmpty(it.cityName)) {
                    it.district
                } else {
                    it.cityName
                }
                recommend = false
                originalShortAddr = aois?.firstOrNull()?.aoiName ?: ""
                // The nearest POI replaces the formatted address as shortAddr and supplies
                // poiType; with no POIs, shortAddr stays the formatted address.
                selectNearestPoi(it.pois.orEmpty())?.let { nearest ->
                    shortAddr = nearest.name
                    poiType = nearest.typeDes
                }
            }
        }?.takeIf { it.shortAddr.isNotEmpty() }

        // 确保调用时间不会太短
        val elapsed = System.currentTimeMillis() - startTime
        // Worked example: a lookup that returns after 30 ms is delayed a further 70 ms, and one
        // that takes 150 ms is returned at once. The delay suspends the coroutine and does not
        // block the thread.
        if (elapsed < GEOCODE_MIN_DURATION_MS) {
            delay(GEOCODE_MIN_DURATION_MS - elapsed)
        }

        return poi
    }

    /**
     * Returns the non-null entry with the smallest distance. Example: distances 40, 12 and 25 give
     * the 12 m item. An empty list gives null.
     */
    private fun selectNearestPoi(pois: List<HLPoiItem?>): HLPoiItem? {
        if (pois.isEmpty()) return null
        return pois.asSequence()
            .filterNotNull()
            .minByOrNull { it.distance }
            ?: pois.firstOrNull()  // 降级：使用第一个
    }

    /**
     * Runs on the first access of amapSpotManagerLazy, so its camera and touch listeners are added
     * to aMap only when SDK mode uses the manager. It sets a 200 m search radius, three spots,
     * auto attach and an attach distance of 100.
     */
    private fun createAmapSpotManager(): RecommendSpotManager {
        val options: RecommendSpotOptions = createSpotOptions()
        val recommendSpotManager =
            MapFactory.createRecommendSpotManager(getContext(), aMap, options)
        recommendSpotManager.setRecommendSpotSearchRadius(200)
        recommendSpotManager.setSpotCount(3)
        recommendSpotManager.setAutoAttachEnable(true)
        recommendSpotManager.setBusinessAreaAdsorbEnable(businessAreaAdsorb)
        adsorbEnabled = businessAreaAdsorb
        recommendSpotManager.setAttachDistance(attachDistance, 1)
        recommendSpotManager.setZoomLevel(3)
        aMap.addOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            // Per-listener flag, so that only the first onCameraChange of a gesture sorts it into
            // moving or zooming. onCameraChangeFinish clears it for the next gesture.
            private var cameraMoving = false
            override fun onCameraChange(cameraPosition: CameraPosition?) {
                // Any camera change cancels the pending geocode and the 5 m narrowing. Setting
                // cameraChanging makes in-flight geocode coroutines drop their results when they
                // resume.
                handler.removeCallbacks(geocodeRunnable)
                handler.removeCallbacks(resetAttachRunnable)
                cameraChanging = true
                if (stopped) {
                    return
                }
                if (cameraMoving) {
                    return
                }
                // The very first camera callback only seeds lastCameraPosition and posts no
                // status.
                if (lastCameraPosition == null) {
                    lastCameraPosition = cameraPosition
                    return
                }
                cameraMoving = true
                //计算距离
                val distanceMeters = AMapUtils.calculateLineDistance(
                    lastCameraPosition?.target,
                    cameraPosition?.target
                )
                // A one-finger gesture whose target moved more than 0.2 m counts as MAP_MOVING. It
                // stores the new position, and since it is a real pan it clears noPermission. A
                // two-finger gesture, or a shift of 0.2 m or less (say 0.15 m), falls through to
                // ZOOMING.
                if (!twoFingerGesture && lastCameraPosition?.target?.equals(cameraPosition?.target) != true && distanceMeters > moveDistanceThreshold) {
                    if (noPermission) noPermission = false
                    lastCameraPosition = cameraPosition
                    updateStatus(RecommendSpotStatus.STATUS_MAP_MOVING)
                    return
                }
                // 静止、缩放
                updateStatus(RecommendSpotStatus.STATUS_ZOOMING)
            }

            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                userDragging = false
                cameraChanging = false
                cameraMoving = false
                if (stopped) {
                    return
                }
                // A programmatic move (locationPending) keeps the wide attach distance. Any other
                // stop narrows it 50 ms later through resetAttachRunnable.
                if (!locationPending) {
                    handler.removeCallbacks(resetAttachRunnable)
                    handler.postDelayed(resetAttachRunnable, 50)
                }
                val distanceMeters = AMapUtils.calculateLineDistance(
                    lastCameraPosition?.target,
                    cameraPosition?.target
                )
                // A gesture that began as a zoom ends as ZOOMED, with no geocode, when it was
                // two-finger or the center stayed within 0.2 m. lastCameraPosition is left as it
                // was in that case.
                if (recommendStatus == RecommendSpotStatus.STATUS_ZOOMING) {
                    if (twoFingerGesture) {
                        updateStatus(RecommendSpotStatus.STATUS_ZOOMED)
                        return
                    }
                    if (lastCameraPosition?.target?.equals(cameraPosition?.target) == true || distanceMeters <= moveDistanceThreshold) {
                        updateStatus(RecommendSpotStatus.STATUS_ZOOMED)
                        return
                    }
                }
                // The position before this move is kept so that ubtRunnable can report it if no
                // response arrives.
                previousCameraPosition = lastCameraPosition
                lastCameraPosition = cameraPosition

                // Only moves after a user touch, or after setEnabled(true), stamp the request time
                // and start the 3000 ms UBT check.
                if (userTouched) {
                    lastRequestTime = System.currentTimeMillis()
                    handler.removeCallbacks(ubtRunnable)
                    handler.postDelayed(ubtRunnable, 3000)
                }
                if (userTouched && recommendStatus != RecommendSpotStatus.STATUS_IDLE && recommendStatus != RecommendSpotStatus.STATUS_ZOOMING) {
                    RecommendUbt.reportAddressType(
                        "${cameraPosition?.target?.latitude}",
                        "${cameraPosition?.target?.longitude}"
                    )
                }
                // 标记地图移动了, 加载过程中的点失效
                updateStatus(RecommendSpotStatus.STATUS_MAP_MOVED)

                // distanceMeters was measured against the stored position before it was replaced.
                // A shift above 0.2 m enters LOADING; a smaller shift enters LOADING only when the
                // target is exactly latitude 0 and longitude 0.
                if (distanceMeters <= moveDistanceThreshold && cameraPosition != null) {
                    if (cameraPosition.target?.latitude == 0.0 && cameraPosition.target?.longitude == 0.0) {
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOADING)
                    }
                } else {
                    updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOADING)
                }
                handler.removeCallbacks(geocodeRunnable)
                // A pendingPoi set through setPendingPoi skips geocoding when it differs from the
                // current value: it is posted as LOAD_SUCCESS, and GET_SUCCESS follows 100 ms
                // later. Otherwise a geocode is scheduled. pendingPoi is cleared on both paths, so
                // it is used at most once.
                val poi = pendingPoi
                if (poi != null && poiLiveData.value != poi) {
                    poiLiveData.postValue(poi)
                    updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS)
                    handler.removeCallbacks(successRunnable)
                    handler.postDelayed(successRunnable, 100)
                } else {
                    scheduleGeocode()
                }
                pendingPoi = null
            }
        })
        // Touch events record the gesture type that the next onCameraChange uses to tell a pan
        // from a zoom.
        aMap.addOnMapTouchListener(AMap.OnMapTouchListener { event -> onMapTouchEvent(event) })
        areaAdsorbClosed.let { closed ->
            recommendSpotManager.setBusinessAreaAdsorbEnable(true)
            adsorbEnabled = !closed
        }
        if (!areaAdsorbClosed) {
            recommendSpotManager.setBusinessAreaAdsorbEnable(true)
            adsorbEnabled = true
        }

        // The grey value is observed for the owner's lifetime, and each emission reconfigures the
        // provider on this manager.
        GalileoUtils.loadGreyValue("map.selfdefined.recommendspot").observe(
            lifecycleOwner
        ) { flag ->
            if ("true" == flag) {
                configureSpotManager(recommendSpotManager)
            } else {
                configureDefaultSpotManager(recommendSpotManager)
            }
        }
        return recommendSpotManager
    }

    /**
     * Runs on the first access of hlSpotManagerLazy. It builds the self-built manager with attach
     * distance 150 and a VehicleRecommendSelfProvider, then adds camera handling that mirrors the
     * SDK one line for line, so a change to either listener has to be made in both.
     */
    private fun createHlSpotManager(): HLRecommendSpotManager {
        val options = createHlSpotOptions()
        val recommendSpotManager =
            HLRecommendSpotManager(getContext(), aMap, options)

        recommendSpotManager.setAutoAttachEnable(true)
        recommendSpotManager.setBusinessAreaAdsorbEnable(businessAreaAdsorb)
        adsorbEnabled = businessAreaAdsorb
        recommendSpotManager.setAttachDistance(selfAttachDistance, 1)
        recommendSpotManager.setZoomLevel(3)
        recommendSpotManager.setRecommendSpotProvider(
            VehicleRecommendSelfProvider(
                getContext(),
                actionFeatureCallback = this
            )
        )
        aMap.addOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            private var cameraMoving = false
            override fun onCameraChange(cameraPosition: CameraPosition?) {
                handler.removeCallbacks(geocodeRunnable)
                handler.removeCallbacks(resetAttachRunnable)
                cameraChanging = true
                if (stopped) {
                    return
                }
                if (cameraMoving) {
                    return
                }
                if (lastCameraPosition == null) {
                    lastCameraPosition = cameraPosition
                    return
                }
                cameraMoving = true
                //计算距离
                val distanceMeters = AMapUtils.calculateLineDistance(
                    lastCameraPosition?.target,
                    cameraPosition?.target
                )
                if (!twoFingerGesture && lastCameraPosition?.target?.equals(cameraPosition?.target) != true && distanceMeters > moveDistanceThreshold) {
                    if (noPermission) noPermission = false
                    lastCameraPosition = cameraPosition
                    updateStatus(RecommendSpotStatus.STATUS_MAP_MOVING)
                    return
                }
                // 地图缩放
                updateStatus(RecommendSpotStatus.STATUS_ZOOMING)
            }

            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                userDragging = false
                cameraChanging = false
                cameraMoving = false
                if (stopped) {
                    return
                }
                if (!locationPending) {
                    handler.removeCallbacks(resetAttachRunnable)
                    handler.postDelayed(resetAttachRunnable, 50)
                }
                val distanceMeters = AMapUtils.calculateLineDistance(
                    lastCameraPosition?.target,
                    cameraPosition?.target
                )
                if (recommendStatus == RecommendSpotStatus.STATUS_ZOOMING) {
                    if (twoFingerGesture) {
                        updateStatus(RecommendSpotStatus.STATUS_ZOOMED)
                        return
                    }
                    if (lastCameraPosition?.target?.equals(cameraPosition?.target) == true || distanceMeters <= moveDistanceThreshold) {
                        updateStatus(RecommendSpotStatus.STATUS_ZOOMED)
                        return
                    }
                }
                previousCameraPosition = lastCameraPosition
                lastCameraPosition = cameraPosition

                if (userTouched) {
                    lastRequestTime = System.currentTimeMillis()
                    handler.removeCallbacks(ubtRunnable)
                    handler.postDelayed(ubtRunnable, 3000)
                }
                if (userTouched && recommendStatus != RecommendSpotStatus.STATUS_IDLE && recommendStatus != RecommendSpotStatus.STATUS_ZOOMING) {
                    RecommendUbt.reportAddressType(
                        "${cameraPosition?.target?.latitude}",
                        "${cameraPosition?.target?.longitude}"
                    )
                }
                // 标记地图移动了, 加载过程中的点失效
                updateStatus(RecommendSpotStatus.STATUS_MAP_MOVED)

                if (distanceMeters <= moveDistanceThreshold && cameraPosition != null) {
                    if (cameraPosition.target?.latitude == 0.0 && cameraPosition.target?.longitude == 0.0) {
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOADING)
                    }
                } else {
                    updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOADING)
                }
                handler.removeCallbacks(geocodeRunnable)
                //如果待处理的地址和当前地址不一致，则直接使用，不重新查询
                val poi = pendingPoi
                if (poi != null && poiLiveData.value != poi) {
                    poiLiveData.postValue(poi)
                    updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS)
                    handler.removeCallbacks(successRunnable)
                    handler.postDelayed(successRunnable, 100)
                } else {
                    scheduleGeocode()
                }
                pendingPoi = null
            }
        })
        // onMapTouchDrag differs from onMapTouchEvent only in also marking USER_DRAG, which
        // getUserActionFeature sends along with spot requests.
        aMap.addOnMapTouchListener(AMap.OnMapTouchListener { event -> onMapTouchDrag(event) })
        areaAdsorbClosed.let { closed ->
            recommendSpotManager.setBusinessAreaAdsorbEnable(true)
            adsorbEnabled = !closed
        }
        if (!areaAdsorbClosed) {
            recommendSpotManager.setBusinessAreaAdsorbEnable(true)
            adsorbEnabled = true
        }
        return recommendSpotManager
    }

    /**
     * Driven by the grey value "map.recommend.station.android". With "true", area changes set
     * loadingLiveData (true for a non-empty list, false for null or empty) and areaListLiveData,
     * and a non-null selected area is posted. Any other value installs a listener that does
     * nothing.
     */
    private fun applyHlAdsorbFlag(adsorbFlag: String?) {
        if ("true" == adsorbFlag) {
            hlSpotManagerLazy.setOnAreaChangedListener(object :
                RecommendSpotManager.OnAreaChangedListener {
                override fun onAreaChanged(list: MutableList<AreaInfo>?) {
                    if (!list.isNullOrEmpty()) {
                        loadingLiveData.postValue(true)
                        areaListLiveData.postValue(list)
                    } else {
                        loadingLiveData.postValue(false)
                        areaListLiveData.postValue(null)
                    }
                }

                override fun onSelectedArea(areaInfo: AreaInfo?) {
                    areaInfo?.let { selectedAreaLiveData.postValue(it) }
                }
            })
        } else {
            hlSpotManagerLazy.setOnAreaChangedListener(object :
                RecommendSpotManager.OnAreaChangedListener {
                override fun onAreaChanged(list: MutableList<AreaInfo>?) {
                }

                override fun onSelectedArea(areaInfo: AreaInfo?) {
                }
            })
        }
    }

    /**
     * Same handling as applyHlAdsorbFlag, but on the SDK manager.
     */
    private fun applyAdsorbFlag(adsorbFlag: String?) {
        if ("true" == adsorbFlag) {
            amapSpotManagerLazy.setOnAreaChangedListener(object :
                RecommendSpotManager.OnAreaChangedListener {
                override fun onAreaChanged(list: MutableList<AreaInfo>?) {
                    if (!list.isNullOrEmpty()) {
                        loadingLiveData.postValue(true)
                        areaListLiveData.postValue(list)
                    } else {
                        loadingLiveData.postValue(false)
                        areaListLiveData.postValue(null)
                    }
                }

                override fun onSelectedArea(areaInfo: AreaInfo?) {
                    areaInfo?.let { selectedAreaLiveData.postValue(it) }
                }
            })
        } else {
            amapSpotManagerLazy.setOnAreaChangedListener(object :
                RecommendSpotManager.OnAreaChangedListener {
                override fun onAreaChanged(list: MutableList<AreaInfo>?) {

                }

                override fun onSelectedArea(areaInfo: AreaInfo?) {

                }
            })
        }
    }


    /**
     * Only ACTION_MOVE sets the flags: two pointers set twoFingerGesture and one pointer sets
     * userDragging. Any other action, such as ACTION_UP, clears both.
     */
    private fun onMapTouchEvent(event: MotionEvent?) {
        event?.let {
            userTouched = true
            val count = it.pointerCount
            twoFingerGesture = it.action == MotionEvent.ACTION_MOVE && count == 2
            userDragging = it.action == MotionEvent.ACTION_MOVE && count == 1
        }
    }

    private fun onMapTouchDrag(event: MotionEvent?) {
        event?.let { it ->
            userTouched = true
            val count = it.pointerCount
            twoFingerGesture = it.action == MotionEvent.ACTION_MOVE && count == 2
            userDragging = it.action == MotionEvent.ACTION_MOVE && count == 1
            if (userDragging) {
                userActionType = RecommendUserActionType.USER_DRAG
            }
        }
    }

    /**
     * Debounces geocoding: each call restarts a 2000 ms timer, so only the last camera stop in a
     * burst is geocoded.
     */
    private fun scheduleGeocode() {
        handler.removeCallbacks(geocodeRunnable)
        handler.postDelayed(geocodeRunnable, 2000)
    }

    /**
     * 请求地图中心点的逆地理编码
     */
    private fun requestGeocode() {
        // Geocodes the stored camera target and not the live one. Cancelling the earlier job means
        // only the newest lookup can publish. Nothing is queried while noPermission is set,
        // launchWhenResumed holds the work until the owner is resumed, and a result that comes
        // back while the camera is moving is dropped.
        val recommendLatLng = RecommendLatLng.from(lastCameraPosition?.target)
        if (recommendLatLng == null) return
        // 取消之前的协程
        geocodeJob?.cancel()
        if (!noPermission) {
            geocodeJob =
                lifecycleOwner.lifecycleScope.launchWhenResumed {
                    val poi = queryRecommendPoi(recommendLatLng, "HLRecommendOutside")
                    if (cameraChanging) return@launchWhenResumed
                    currentRecommendPoi = poi as? RecommendPoi
                    postRecommendPoi(poi)
                    updateStatus(
                        if (poi != null) RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
                        else RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
                    )
                }
        }
    }

    /**
     * 更新推荐点状态（携带POI数据）
     */
    private fun updateStatusWithPoi(status: RecommendSpotStatus, poi: RecommendPoi?) {
        if (stopped) {
            return
        }
        postRecommendPoi(poi as? IRecommendPoi)
        updateStatus(status)
    }

    /**
     * 发布推荐POI数据
     */
    private fun postRecommendPoi(poi: IRecommendPoi?) {
        // lifecycleScope runs its coroutines on the main dispatcher, so the coroutine callers meet
        // the main-thread requirement of a direct value assignment.
        Log.d(logTag, "postRecommendPoi:" + poi?.shortAddr)
        poiLiveData.apply {
            // Setting value delivers at once and must happen on the main thread.
            value = poi
        }
    }

    /**
     * UBT埋点上报
     */
    private fun reportRecommendPoi(recommendPoi: IRecommendPoi?) {
        // isUbtEnabled is open, so a subclass can turn off this report and the other UBT reports.
        if (isUbtEnabled()) {
            RecommendUbt.reportPoiOperation(recommendPoi, mapBusiness)
        }
    }

    /**
     * 更新推荐点状态
     */
    private fun updateStatus(status: RecommendSpotStatus) {
        // After reset() sets stopped, every status is dropped until an attach callback clears the
        // flag. recommendStatus changes at once, but observers get the value through postValue.
        // Two statuses posted back to back before the main loop runs, such as LOAD_FAIL then
        // LOAD_FAIL_NO_PERMISSION, may reach observers only as the second one.
        if (stopped) {
            return
        }
        Log.d(
            logTag,
            status.name + "recommendPoi, " + currentRecommendPoi?.cityCode + "," + currentRecommendPoi?.longAddr
        )
        recommendStatus = status
        statusLiveData.postValue(status)
    }

    override fun getSpotStatus(): MutableLiveData<RecommendSpotStatus> {
        return statusLiveData
    }

    private fun resetAndPost() {
        if (pendingSuccess) {
            pendingSuccess = false
            loadingLiveData.postValue(true)
        }
    }

    /**
     * Branches that do not return fall through to re-arm the timeout at the end. Example:
     * MAP_MOVED clears the loading flag and the area list, then arms a 5000 ms timeout.
     * LOAD_SUCCESS cancels that timeout and returns.
     */
    private fun handleStatusChange(status: RecommendSpotStatus?) {
        when (status) {
            RecommendSpotStatus.STATUS_IDLE -> {
                resetAndPost()
                return
            }

            RecommendSpotStatus.STATUS_ZOOMED -> {
                resetAndPost()
                if (!retryEnabled) {
                    return
                }
            }

            RecommendSpotStatus.STATUS_MAP_MOVING -> {
                if (isUbtEnabled() && currentRecommendPoi?.recommend == true) {
                    RecommendUbt.reportStartPointClick(currentRecommendPoi, mapBusiness)
                }

                if (!retryEnabled) {
                    return
                }
            }

            RecommendSpotStatus.STATUS_MAP_MOVED -> {
                if (!pendingSuccess) {
                    loadingLiveData.postValue(false)
                    areaListLiveData.postValue(null)
                }
            }

            RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS,
            RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS -> {
                if (retryEnabled) {
                    handler.removeCallbacks(timeoutRunnable)
                }
                if (pendingSuccess) {
                    pendingSuccess = false
                    loadingLiveData.postValue(true)
                    return
                }
                loadingLiveData.postValue(false)
                areaListLiveData.postValue(null)
                return
            }


            RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL -> {
                if (retryEnabled) {
                    handler.removeCallbacks(timeoutRunnable)
                }
                return
            }

            RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION -> {
                if (retryEnabled) {
                    handler.removeCallbacks(timeoutRunnable)
                }
                return
            }

            else -> {
                if (!retryEnabled) {
                    return
                }
            }
        }
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, timeoutMs)
    }

    /**
     * Only the manager of the active mode is detached and destroyed.
     */
    override fun release() {
        if (useSelfRecommend) {
            hlSpotManagerLazy.setAttachRecommendSpotCallback(null)
            hlSpotManagerLazy.setRequestRecommendSpotListener(null)
            hlSpotManagerLazy.destroy()
        } else {
            amapSpotManagerLazy.setAttachRecommendSpotCallback(null)
            amapSpotManagerLazy.setRequestRecommendSpotListener(null)
            amapSpotManagerLazy.destroy()
        }
    }

    /**
     * 首次吸附后关闭业务区域吸附
     */
    private fun closeAreaAdsorb() {
        // Called on every successful attach. With adsorbEnabled false, the next onCameraChangedTo
        // sets needAdsorbReset, so area adsorb is switched back off once that location attach
        // finishes.
        areaAdsorbClosed = true
        if (useSelfRecommend) {
            hlSpotManagerLazy.setBusinessAreaAdsorbEnable(false)
        } else {
            amapSpotManagerLazy.setBusinessAreaAdsorbEnable(false)
        }
        adsorbEnabled = false
    }

    private fun hasLocationPermission(): Boolean {
        return AndPermission.hasPermissions(
            getContext(),
            "android.permission.ACCESS_FINE_LOCATION"
        )
    }

    private fun isLocationServiceEnabled(): Boolean {
        val locationManager =
            getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gpsEnabled || networkEnabled
    }

    /**
     * Location counts as available only with ACCESS_FINE_LOCATION granted and either the GPS or
     * the network provider on.
     */
    private fun canLocate(): Boolean {
        return hasLocationPermission() && isLocationServiceEnabled()
    }

    @Synchronized
    override suspend fun queryRecommendPoi(location: IRecommendLatLng): IRecommendPoi? {
        // The interface entry point uses the same business identify string as the internal geocode
        // paths.
        return queryRecommendPoi(location, "HLRecommendOutside")
    }

    open fun isUbtEnabled(): Boolean {
        return true
    }

    /**
     * Open so that a subclass can restyle the SDK spots. The color, breathe circle and dot icon
     * come from app resources, and the area outline is 4 wide.
     */
    open fun createSpotOptions(): RecommendSpotOptions {
        val options = RecommendSpotOptions()
        // 设置推荐点字体颜色
        options.textColor(
            ContextCompat.getColor(
                getContext(),
                R.color.recommend_spot_color
            )
        )
        // 设置推荐点呼吸圈颜色
        options.breatheCircleColor(
            ContextCompat.getColor(
                getContext(),
                R.color.recommend_spot_color
            )
        )
        // 设置中间点的icon样式
        options.dotIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_recommend_point))
        options.areaVisible(true)
        val style = AreaStyle()
        style.setFillColor(1280556543)
        style.setStrokeColor(-1726046465)
        style.setStrokeWidth(4)
        options.areaStyle(style)
        return options
    }

    /**
     * Uses the same values as createSpotOptions for the self-built manager, so a change to the
     * style has to be made in both.
     */
    open fun createHlSpotOptions(): HLRecommendSpotOptions {
        Log.d(logTag, " getHLRecommendSpotOptions")
        val options = HLRecommendSpotOptions()
        // 设置推荐点字体颜色
        options.textColor(
            ContextCompat.getColor(
                getContext(),
                R.color.recommend_spot_color
            )
        )
        // 设置推荐点呼吸圈颜色
        options.breatheCircleColor(
            ContextCompat.getColor(
                getContext(),
                R.color.recommend_spot_color
            )
        )
        // 设置中间点的icon样式
        options.dotIcon(
            BitmapDescriptorFactory.fromResource(R.drawable.map_recommend_point)
        )
        options.areaVisible(true)
        val style = AreaStyle()
        style.setFillColor(1280556543)
        style.setStrokeColor(-1726046465)
        style.setStrokeWidth(4)
        options.areaStyle(style)
        return options
    }

    override fun setScheduleDelay(timeout: Long) {
        // Only timeouts armed after this call use the new delay; one already posted keeps its old
        // delay.
        timeoutMs = timeout
    }

    /**
     * In self mode with locate attach on, the call returns early when the manager asks to skip,
     * and setLocation is skipped too. Otherwise, in self mode, setLocation runs whenever latLng is
     * not null.
     */
    override fun setCenterLatLng(latLng: IRecommendLatLng?) {
        if (useSelfRecommend && locateAttachEnabled) {
            if (hlSpotManagerLazy.shouldSkipLocation()) {
                return
            }
            // onCameraChangedTo widens the attach distance to 150 before setLocation runs, so the
            // location can attach to a spot again even after the 5 m narrowing. In SDK mode this
            // method does nothing.
            if (latLng != null) {
                userActionType = RecommendUserActionType.LOCATION
                onCameraChangedTo(latLng.lat, latLng.lng)
            }
        }
        if (useSelfRecommend && latLng != null) {
            hlSpotManagerLazy.setLocation(latLng)
        }
    }

    override fun setUserActionType(userActionType: RecommendUserActionType) {
        this.userActionType = userActionType
    }

    /**
     * autoAttach goes straight to the active manager. recommendEnable sets autoAttachEnabled, and
     * while that is false every attach callback reports IDLE in place of a POI.
     */
    override fun setConfig(config: VehicleRecommendConfig) {
        if (useSelfRecommend) {
            hlSpotManagerLazy.setAutoAttachEnable(config.autoAttach)
        } else {
            amapSpotManagerLazy.setAutoAttachEnable(config.autoAttach)
        }
        autoAttachEnabled = config.recommendEnable
    }

    override fun setSelectedPoi(poi: IRecommendPoi?) {
        // A POI that is not a RecommendPoi leaves selectedPoi null but still moves the attach
        // config. If an attach then fails while locationPending, selectedPoi itself is published
        // as the result.
        selectedPoi = poi as? RecommendPoi
        selectedPoi?.let {
            userActionType = RecommendUserActionType.SELECT_POI
        }
        if (poi != null) {
            onCameraChangedTo(poi.lat, poi.lon)
        }
    }

    /**
     * Forwards the city code to selectArea on the active manager and nothing more.
     */
    override fun setCityCode(cityCode: String?) {
        if (useSelfRecommend) {
            hlSpotManagerLazy.selectArea(cityCode)
        } else {
            amapSpotManagerLazy.selectArea(cityCode)
        }
    }

    /**
     * Prepares for a programmatic move. locationPending stops the camera stop from narrowing the
     * attach distance; the full distance, area adsorb and auto attach are restored;
     * needAdsorbReset records that area adsorb was off before. In self mode a refresh is forced
     * only when the target is at least 5 m from the current center: a 3 m jump refreshes nothing.
     */
    private fun onCameraChangedTo(latitude: Double, longitude: Double) {
        locationPending = true
        if (attachCount >= 1) {
            handler.removeCallbacks(resetAttachRunnable)
        }
        if (adsorbEnabled.not()) {
            needAdsorbReset = true
        }
        if (useSelfRecommend) {
            hlSpotManagerLazy.setAttachDistance(selfAttachDistance, 1)
            hlSpotManagerLazy.setBusinessAreaAdsorbEnable(true)
            hlSpotManagerLazy.setAutoAttachEnable(true)
            val distance = AMapUtils.calculateLineDistance(
                LatLng(latitude, longitude),
                aMap.cameraPosition.target
            )
            if (distance >= 5f) {
                hlSpotManagerLazy.refreshRecommendSpot()
            }
        } else {
            amapSpotManagerLazy.setAttachDistance(attachDistance, 1)
            amapSpotManagerLazy.setBusinessAreaAdsorbEnable(true)
            amapSpotManagerLazy.setAutoAttachEnable(true)
        }
    }

    fun setEnabled(value: Boolean) {
        // userTouched gates the request-time stamp and the UBT reports in onCameraChangeFinish, so
        // passing false silences them until the next touch.
        userTouched = value
    }

    override fun getPoiLiveData(): MutableLiveData<IRecommendPoi?> {
        return poiLiveData
    }

    /**
     * Idempotent: later calls return the same pair without adding callbacks again. The first call
     * installs the attach and request callbacks on the active manager and observes the area grey
     * value.
     */
    override fun initRecommendSpot(location: IRecommendLatLng?): Pair<MutableLiveData<RecommendSpotStatus>, MutableLiveData<IRecommendPoi?>> {
        if (initialized) {
            return Pair(statusLiveData, poiLiveData)
        }
        initialized = true
        val data: MutableLiveData<String>
        val observer: Observer<String>
        if (useSelfRecommend) {
            hlSpotManagerLazy.setUseType(MapABUtil.getUseType(getContext()).second)
            hlSpotManagerLazy.setAttachDistance(selfAttachDistance, 1)
            hlSpotManagerLazy.setAttachRecommendSpotCallback(object :
                HLRecommendSpotManager.AttachRecommendSpotCallback {
                // Stamped only when a failure is throttled or arrives after reset(), and read to
                // skip failures that come within 500 ms of that stamp.
                private var lastFailedTime = 0L

                override fun attachedRecommendSpot(info: RecommendSpotInfo?) {
                    Log.d(
                        logTag,
                        "hlrecommendSpotManager attachedRecommendSpot: ${info?.title}, (${info?.location?.latitude},${info?.location?.longitude})"
                    )
                    // Without permission, no attach result is used: the POI is cleared and both
                    // failure statuses are posted one after the other.
                    if (noPermission) {
                        poiLiveData.value = null
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION)
                        return
                    }
                    // Each successful attach counts toward the 5 m narrowing, switches area adsorb
                    // off, restores the location state, and turns auto attach back on if reset()
                    // had stopped it.
                    attachCount += 1
                    closeAreaAdsorb()
                    resetLocationState()
                    if (stopped) {
                        hlSpotManagerLazy.setAutoAttachEnable(true)
                        stopped = false
                    }
                    if (!autoAttachEnabled) {
                        updateStatus(RecommendSpotStatus.STATUS_IDLE)
                        return
                    }
                    lastReGeoAddress = null
                    // Attaching to the same spot again skips the lookup. The current POI is
                    // reposted at once, and again at 500 ms with LOAD_SUCCESS and GET_SUCCESS, and
                    // successRunnable fires at 550 ms. Replacing delayedTask keeps only one reuse
                    // pending.
                    if (attachedSpotInfo != null && info != null && info == attachedSpotInfo) {
                        delayedTask?.let { handler.removeCallbacks(it) }
                        delayedTask = Runnable {
                            poiLiveData.postValue(currentRecommendPoi)
                            updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS)
                            updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS)
                        }
                        handler.postDelayed(delayedTask!!, 500)
                        poiLiveData.postValue(currentRecommendPoi)
                        handler.removeCallbacks(successRunnable)
                        handler.postDelayed(successRunnable, 550)
                        return
                    }
                    if (info != null) {
                        attachedSpotInfo = info
                    }
                    // The spot's own location comes first, then the camera center. If both are
                    // null the callback ends without a status, and the timeout finishes the load.
                    val latLng = RecommendLatLng.from(info?.location)
                        ?: createLocationSpot()
                        ?: return
                    geocodeJob?.cancel()
                    // AttachedRecommendSpotTask resolves the attached spot and works back through
                    // the internal accessors below. Cancelling geocodeJob first stops an older
                    // lookup from overwriting the result.
                    geocodeJob = lifecycleOwner.lifecycleScope.launchWhenResumed {
                        AttachedRecommendSpotTask(this@HLRecommendSpotManagerGD, info, latLng).run()
                    }
                }

                override fun attachedRecommendSpotFailed(address: HLReGeoAddress?) {
                    // The source is read before resetLocationState clears locationPending and
                    // selectedPoi.
                    val source = if (locationPending && selectedPoi != null) LocSource.POI else LocSource.REGEO
                    if (noPermission) {
                        poiLiveData.value = null
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION)
                        return
                    }
                    updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOADING)
                    // After a programmatic move to a selected POI, that POI is the answer: it is
                    // published with LOAD_FAIL followed by GET_SUCCESS, and no geocode runs.
                    if (source == LocSource.POI) {
                        postRecommendPoi(selectedPoi as? IRecommendPoi)
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS)
                        resetLocationState()
                        return
                    }
                    resetLocationState()
                    Log.d(logTag, "attachedRecommendSpotFailed:HLReGeoAddress  " + address?.formatAddress)
                    // lastFailedTime is stamped only when this branch is skipped. Example: a
                    // failure skipped at t=1000 makes one at t=1300 skip again and restamp to
                    // 1300, while one at t=1900 is handled.
                    if (!stopped && System.currentTimeMillis() - lastFailedTime >= 500L) {
                        if (!autoAttachEnabled) {
                            updateStatus(RecommendSpotStatus.STATUS_IDLE)
                            return
                        }
                        attachedSpotInfo = null
                        // The same address as the last failure reuses the current POI: LOAD_FAIL
                        // is posted at once, and GET_SUCCESS follows 150 ms later.
                        if (address != null && address == lastReGeoAddress) {
                            postRecommendPoi(currentRecommendPoi as? IRecommendPoi)
                            updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
                            handler.removeCallbacks(successRunnable)
                            handler.postDelayed(successRunnable, 150)
                            return
                        }
                        lastReGeoAddress = address
                        // Sorting by distance makes item the nearest POI of the address, the
                        // fallback point when the center is missing.
                        val sortedPois = address?.pois?.sortedBy { it.distance }
                        val item = sortedPois?.firstOrNull()
                        // The camera center is preferred; the nearest POI of the address is used
                        // only when the center is missing.
                        val latLng = createLocationSpot()
                            ?: RecommendLatLng.from(LatLonPoint(item!!.latitude, item.longitude))
                            ?: return
                        Log.d(logTag, "attachedRecommendSpotFailed: $latLng")
                        geocodeJob?.cancel()
                        geocodeJob = lifecycleOwner.lifecycleScope.launchWhenResumed {
                            // With an address, AttachedRecommendSpotFailedTask builds the POI from
                            // it; without one, the center is geocoded as in requestGeocode.
                            if (address != null) {
                                AttachedRecommendSpotFailedTask(item, this@HLRecommendSpotManagerGD, latLng, address).run()
                                return@launchWhenResumed
                            }
                            val poi = queryRecommendPoi(latLng, "HLRecommendOutside")
                            if (cameraChanging) return@launchWhenResumed
                            currentRecommendPoi = poi as? RecommendPoi
                            postRecommendPoi(poi)
                            updateStatus(
                                if (poi != null) RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
                                else RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
                            )
                        }
                        return
                    }
                    // Reached only when stopped or throttled. Auto attach comes back on and
                    // stopped is cleared, so later statuses go through again.
                    lastFailedTime = System.currentTimeMillis()
                    hlSpotManagerLazy.setAutoAttachEnable(true)
                    stopped = false
                }
            })
            // Stamping the response time tells ubtRunnable that a response came in after the
            // request. Only code 10000 counts as REQUEST_SUCCESS, and RecommendRequestFailTask
            // runs for every code that gets past the permission check, success included.
            hlSpotManagerLazy.setRequestRecommendSpotListener(RequestRecommendSpotListener { code, _ ->
                lastResponseTime = System.currentTimeMillis()
                updateStatus(
                    if (10000 == code) RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS
                    else RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_FAIL
                )
                if (noPermission) {
                    poiLiveData.value = null
                    updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
                    updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION)
                    return@RequestRecommendSpotListener
                }
                lifecycleOwner.lifecycleScope.launch {
                    RecommendRequestFailTask(code, this@HLRecommendSpotManagerGD).run()
                }
            })
            data = GalileoUtils.loadGreyValue("map.recommend.station.android")
            observer = Observer { flag -> applyHlAdsorbFlag(flag) }
        } else {
            Log.d(logTag, "recommendSpotManager.requestRecommendSport isNewUseSelf no")
            amapSpotManagerLazy.setAttachDistance(
                attachDistance,
                1
            )
            // Mirrors the self-mode callback with two differences: the delayed reuse posts only
            // LOAD_SUCCESS, and a failure goes through applyAttachedRecommendSpotFailed and then
            // reports spot exposure.
            amapSpotManagerLazy.setAttachRecommendSpotCallback(object :
                RecommendSpotManager.AttachRecommendSpotCallback {
                private var lastFailedTime = 0L

                override fun attachedRecommendSpot(info: RecommendSpotInfo?) {
                    Log.d(
                        logTag,
                        "attachedRecommendSpot: ${info?.title}, (${info?.location?.latitude},${info?.location?.longitude})"
                    )
                    if (noPermission) {
                        poiLiveData.value = null
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION)
                        return
                    }
                    attachCount += 1
                    closeAreaAdsorb()
                    resetLocationState()
                    if (stopped) {
                        amapSpotManagerLazy.setAutoAttachEnable(true)
                        stopped = false
                    }
                    if (!autoAttachEnabled) {
                        updateStatus(RecommendSpotStatus.STATUS_IDLE)
                        return
                    }
                    lastRegeocode = null
                    // The same spot as last time reposts the current POI at once and again at 500
                    // ms, with GET_SUCCESS from successRunnable at 550 ms.
                    if (attachedSpotInfo != null && info != null && info == attachedSpotInfo) {
                        delayedTask?.let { handler.removeCallbacks(it) }
                        delayedTask = Runnable {
                            poiLiveData.postValue(currentRecommendPoi)
                            updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS)
                        }
                        handler.postDelayed(delayedTask!!, 500)
                        poiLiveData.postValue(currentRecommendPoi)
                        handler.removeCallbacks(successRunnable)
                        handler.postDelayed(successRunnable, 550)
                        return
                    }
                    if (info != null) {
                        attachedSpotInfo = info
                    }
                    // The spot location comes first, then the camera center; with neither, no
                    // geocode starts.
                    val latLng = RecommendLatLng.from(info?.location)
                        ?: createLocationSpot()
                        ?: return
                    geocodeJob?.cancel()
                    geocodeJob = lifecycleOwner.lifecycleScope.launchWhenResumed {
                        applyAttachedRecommendSpot(info, latLng)
                    }
                }

                override fun attachedRecommendSpotFailed(address: RegeocodeAddress?) {
                    if (noPermission) {
                        poiLiveData.value = null
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION)
                        return
                    }
                    updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOADING)
                    if (locationPending && selectedPoi != null) {
                        postRecommendPoi(selectedPoi as? IRecommendPoi)
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
                        updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS)
                        resetLocationState()
                        return
                    }
                    resetLocationState()
                    Log.d(logTag, "attachedRecommendSpotFailed: " + address?.formatAddress)
                    if (!stopped && System.currentTimeMillis() - lastFailedTime >= 500L) {
                        if (!autoAttachEnabled) {
                            updateStatus(RecommendSpotStatus.STATUS_IDLE)
                            return
                        }
                        attachedSpotInfo = null
                        if (address != null && address == lastRegeocode) {
                            postRecommendPoi(currentRecommendPoi as? IRecommendPoi)
                            updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
                            handler.removeCallbacks(successRunnable)
                            handler.postDelayed(successRunnable, 150)
                            return
                        }
                        lastRegeocode = address
                        // The POI list is sorted in place on the same address object that was just
                        // stored in lastRegeocode. Lists of one entry or fewer are left as they
                        // are.
                        if (address != null) {
                            val pois = address.pois
                            if (pois != null && pois.size > 1) {
                                pois.sortBy { it.distance }
                            }
                        }
                        val item = address?.pois?.firstOrNull()
                        val latLng = createLocationSpot()
                            ?: RecommendLatLng.from(item?.latLonPoint)
                            ?: return
                        Log.d(logTag, "attachedRecommendSpotFailed: $latLng")
                        geocodeJob?.cancel()
                        geocodeJob = lifecycleOwner.lifecycleScope.launchWhenResumed {
                            if (address != null) {
                                applyAttachedRecommendSpotFailed(item, latLng, address)
                                return@launchWhenResumed
                            }
                            val poi = queryRecommendPoi(latLng, "HLRecommendOutside")
                            if (cameraChanging) return@launchWhenResumed
                            currentRecommendPoi = poi as? RecommendPoi
                            postRecommendPoi(poi)
                            updateStatus(
                                if (poi != null) RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
                                else RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
                            )
                        }
                        // The exposure report is sent right after the lookup is launched, without
                        // waiting for its result.
                        if (isUbtEnabled()) {
                            val list = RecommendSpotHelper.getRecommendUbtList(amapSpotManagerLazy)
                            RecommendUbt.recommendExpose(list, mapBusiness)
                        }
                        return
                    }
                    lastFailedTime = System.currentTimeMillis()
                    amapSpotManagerLazy.setAutoAttachEnable(true)
                    stopped = false
                }
            })
            amapSpotManagerLazy.setRequestRecommendSpotListener(RequestRecommendSpotListener { code, _ ->
                lastResponseTime = System.currentTimeMillis()
                updateStatus(
                    if (10000 == code) RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS
                    else RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_FAIL
                )
                if (noPermission) {
                    poiLiveData.value = null
                    updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
                    updateStatus(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION)
                    return@RequestRecommendSpotListener
                }
                reportLoadFailed(code)
            })
            data = GalileoUtils.loadGreyValue("map.recommend.station.android")
            observer = Observer { flag -> applyAdsorbFlag(flag) }
        }
        // The observer is registered here only once, because the initialized guard above stops
        // repeat calls.
        data.observe(lifecycleOwner, observer)
        // Only SDK mode sends a request for the initial location here; self mode only logs.
        if (location != null) {
            if (useSelfRecommend) {
                Log.d("RecTest", "hlrecommendSpotManager.requestRecommendSport isNewUseSelf")
            } else {
                Log.d(logTag, "recommendSpotManager.requestRecommendSport isNewUseSelf no")
                amapSpotManagerLazy.requestRecommendSport(location.toALatLng())
            }
        }
        return Pair(statusLiveData, poiLiveData)
    }

    override fun reset() {
        // While stopped, updateStatus drops everything and the camera listeners return early. The
        // next attach callback clears the flag.
        stopped = true
        if (useSelfRecommend) {
            hlSpotManagerLazy.setAutoAttachEnable(false)
        } else {
            amapSpotManagerLazy.setAutoAttachEnable(false)
        }
    }

    override fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingLiveData
    }

    override fun getAreaInfoLiveData(): MutableLiveData<List<AreaInfo>?> {
        return areaListLiveData
    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun isSpotAvailable(): Boolean {
        // True only while a one-finger move is in progress; onCameraChangeFinish clears it.
        return userDragging
    }

    /**
     * 定位吸附完成后恢复吸附配置
     */
    fun resetLocationState() {
        // Acts only after onCameraChangedTo set locationPending. It narrows to 5 m if an attach
        // has already happened, forgets the selected POI, and switches area adsorb back off when
        // it was off before the move.
        if (locationPending) {
            if (1 <= attachCount) {
                if (useSelfRecommend) {
                    hlSpotManagerLazy.setAttachDistance(5, 1)
                } else {
                    amapSpotManagerLazy.setAttachDistance(5, 1)
                }
            }
            locationPending = false
            selectedPoi = null
            if (needAdsorbReset) {
                if (useSelfRecommend) {
                    hlSpotManagerLazy.setBusinessAreaAdsorbEnable(false)
                } else {
                    amapSpotManagerLazy.setBusinessAreaAdsorbEnable(false)
                }
                adsorbEnabled = false
            }
            needAdsorbReset = false
        }
    }

    /**
     * 检查用户是否已触摸过地图
     */
    fun checkUserTouched(): Boolean {
        // Also true after setEnabled(true), and never cleared by a touch ending.
        return userTouched
    }

    /**
     * The features of the user's last map action (selected POI and action type) sent with each
     * spot request.
     */
    // The recommend tasks (AttachedRecommendSpotTask, ...) and the SDK-mode apply functions work on these.
    internal var status: RecommendSpotStatus
        get() = recommendStatus
        set(value) = updateStatus(value)

    /** A task's resolved POI becomes the current one. */
    internal var cachedRecommendPoi: RecommendPoi?
        get() = currentRecommendPoi
        set(value) {
            // The reuse paths in the attach callbacks repost this value, so a task that sets it
            // decides what a repeat attach shows.
            currentRecommendPoi = value
        }

    /**
     * These accessors expose private state to the recommend task classes in this package.
     */
    internal val isCameraChanging: Boolean get() = cameraChanging
    internal val cameraLatLngOf: RecommendLatLng? get() = createLocationSpot()
    internal suspend fun queryRecommendPoiOf(latLng: IRecommendLatLng, traceId: String) = queryRecommendPoi(latLng, traceId)
    internal fun postRecommendPoiOf(poi: IRecommendPoi?) = postRecommendPoi(poi)
    /**
     * Goes through updateStatus, so the value is dropped while stopped, just like internal
     * statuses.
     */
    fun setStatus(value: RecommendSpotStatus) = updateStatus(value)
    fun getHandler() = handler
    fun getSuccessRunnable() = successRunnable
    fun setCachedRecommendPoi(poi: RecommendPoi?) = run { cachedRecommendPoi = poi }
    fun getCurrentRecommendPoi() = currentRecommendPoi
    fun setPendingPoi(poi: RecommendPoi?) = run { pendingPoi = poi }
    fun isCameraChanging() = cameraChanging
    fun getLastCameraPosition() = lastCameraPosition
    fun isLocationPending() = locationPending
    fun getSelectedPoi() = selectedPoi
    fun getLogTag() = logTag
    fun getAmapSpotManagerOf() = amapSpotManagerLazy
    fun getBusinessId() = mapBusiness

    override fun getUserActionFeature(): String {
        // Providers call this for each spot request. userActionType is never reset after use, so
        // it keeps the last drag, location or POI selection until another action or
        // setUserActionType replaces it.
        return HLRecommendUserActionUtil.buildFeatureJsonFromType(selectedPoi, userActionType)
    }
}
