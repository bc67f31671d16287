/*
 * Shows a map with an anchor bubble above the center pin, drives recommended pickup points through
 * a view model, and reports load and move timing. On creation it registers a local broadcast
 * receiver. Once the view exists, it places the camera from fragment arguments, a shared cached
 * POI for `mapBusiness`, local city info, or the current location. The view model's status and
 * selected-POI live data then drive the anchor's loading spinner, bubble text and `bubbleType`.
 * The same status stream updates the shared timing fields and flags that feed the recommendation
 * and hot-spot reports. `initAnchorView` has to run before those observers, since they all act on
 * `anchor`.
 */
package com.cytavel.mapeco.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.majia.R
import com.cytavel.map.utils.stringToDouble
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.lbs.PlatformCityMonitor
import com.cytavel.mapcommon.lbs.VehicleLocSync
import com.cytavel.mapcommon.util.MapABUtil
import com.cytavel.mapeco.EcoVmFactory
import com.cytavel.mapeco.main.vm.EcoMainMapVm
import com.cytavel.mapeco.main.vm.IEcoMainMap
import com.cytavel.mapeco.main.vm.IEcoMainMapPrivate
import com.cytavel.mapeco.ubt.EcoMapUbt
import com.cytavel.recommend.utils.RecommendUbt
import com.cytavel.vehiclemap.component.anchor.VehicleAnchor
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode.RecommendSpotStatus
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.poi.VehicleRecommendConfig
import com.cytavel.vehiclemap.util.getAppContext
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class EcoMainMapFragment : VehicleMapFragment() {

    /**
     * Built on first access through `EcoVmFactory`, which receives `mapDelegate`, and held in this
     * fragment's view model store.
     */
    internal val ecoMainMapVm: IEcoMainMapPrivate by lazy {
        ViewModelProviders.of(this, EcoVmFactory(mapDelegate)).get(
            EcoMainMapVm::class.java
        )
    }

    private val cityMonitor: PlatformCityMonitor by lazy {
        PlatformCityMonitor(this)
    }

    /**
     * Chooses the initial positioning path in `onViewCreated`. "biz_carpool" always uses the
     * current location. Any other value, including the default, tries the arguments, then the
     * cached POI keyed by this value, then city info.
     */
    var mapBusiness: String = "biz_eco"

    init {
        // Set during construction, so the value is in place before any lifecycle callback of the
        // base fragment runs.
        mapType = 2
    }

    /**
     * Evaluated once at construction by comparing the experiment's version ID. When true, the
     * spinner stays off after a permission denial, and a null selected POI hides the bubble
     * instead of showing failure text.
     */
    private var isVersionMatch = CytaVelAbTest.getInstance().getExperimentResult(
        getAppContext(), "202203141601364124", "202203141601369282"
    ).versionID == "202203141601369813"

    /**
     * Each broadcast cancels the previous `cityJob`, so only the latest start location is
     * selected. An intent whose extra is missing or is not a `VehiclePoi` is ignored.
     */
    private val startLocationReceiver by lazy {
        //移动到某一点的页面交互操作
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                (intent?.getSerializableExtra(EXTRA_KEY_START_LOCATION) as? VehiclePoi)?.let {
                    cityJob?.cancel()
                    cityJob = lifecycleScope.launch {
                        ecoMainMapVm.selectStartPoi(it)
                    }
                }
            }

        }
    }

    /**
     * Uses `context!!`, so the first access must happen while the fragment is attached. `onCreate`
     * touches it first, and `onDestroy` reuses the same value to unregister.
     */
    private val appContext by lazy {
        context!!.applicationContext
    }

    private var cityJob: Job? = null

    //页面创建的时间点
    private var createTime = 0L

    //开始推荐请求的时间点
    private var pageStartTime = 0L

    //定位第一次回调的时间点
    private var firstLocTime = 0L

    //定位的第一次耗时
    private var locDelay = 0L

    /**
     * Guards the center observer so that only the first center update sets `firstLocTime` and
     * `locDelay`.
     */
    private var locReceived = false

    //请求的时间点
    private var requestTime = 0L

    /**
     * Before the first request result is reported, results go to the load-timing reports.
     * Afterwards they go to the hot-spot report.
     */
    private var recommendReported = false

    /**
     * `pauseTime` and `resumeTime` shift `pageStartTime` forward by the time spent paused.
     */
    private var pauseTime = 0L
    private var resumeTime = 0L

    //是否是地图拖动触发
    private var isMoving = false

    //是否是重新定位触发
    private var isRelocating = false

    //是否是传入定位引起的
    private var isMovingPoi = false

    //最后一次地图移动的时间点
    private var lastMoveTime = 0L

    /**
     * Holds the `lastMoveTime` of the last hot-spot report, so each move is reported at most once.
     */
    private var lastReportTime = 0L

    /**
     * Read in `onCreate`. When true, the first location time and delay are zeroed, and a missing
     * first location no longer holds back the first timing report.
     */
    private var locAbEnabled = false

    override fun onBindMap() {
    }

    /**
     * Receiver registration here pairs with unregistration in `onDestroy`, so it covers the whole
     * fragment lifetime rather than only the view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createTime = System.currentTimeMillis()
        LocalBroadcastManager.getInstance(appContext).run {
            registerReceiver(startLocationReceiver, IntentFilter(ACTION_START_LOCATION_CHANGE))
        }
        // The block starts only once the fragment is resumed, and the one-second delay is
        // suspended while it is not resumed. After that the location follow manager is opened.
        lifecycleScope.launchWhenResumed {
            delay(1000L)
            mapDelegate.locationFollowManager.open()
        }
        context?.let {
            locAbEnabled = MapABUtil.isFeatureOpen(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(startLocationReceiver)
    }

    override fun onPause() {
        pauseTime = System.currentTimeMillis()
        super.onPause()
    }

    /**
     * Example: paused at 10000 and resumed at 13000 moves `pageStartTime` forward by 3000, so the
     * load duration excludes the pause. The zero check skips the first resume, before any pause.
     */
    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
        if (pauseTime != 0L) {
            pageStartTime += (resumeTime - pauseTime)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When `Args` has no `mapStyle`, 1 is written under "vehicle_map_type" into the same
        // arguments bundle.
        arguments?.let { bundle ->
            args = (bundle.get(ARGS_KEY) as? Args)?.apply {
                if (mapStyle == null) {
                    bundle.putInt("vehicle_map_type", 1)
                }
            }
        }
        // Must run before the observers and the click listener below, because they all dereference
        // `anchor`.
        initAnchorView()
        (mapDelegate.vehicleMap as VehicleMapGD).run {
            // Only the first center emission counts. `locDelay` is that moment minus
            // `pageStartTime`, unless `locAbEnabled` is set, in which case both values are zeroed.
            observeCenter(this@EcoMainMapFragment, Observer {
                if (!locReceived) {
                    firstLocTime = System.currentTimeMillis()
                    locReceived = true
                    if (locAbEnabled) {
                        firstLocTime = 0L
                        locDelay = 0L
                    } else {
                        locDelay = firstLocTime - pageStartTime
                    }
                }
            })
            if (this != null) {
                // Every gesture event schedules a reset of `pageStartTime` to the time the
                // fragment is next resumed.
                this.getGestureLiveData().observe(this@EcoMainMapFragment, Observer {
                    lifecycleScope.launchWhenResumed {
                        pageStartTime = System.currentTimeMillis()
                    }
                })
            }
        }
        // `permissionDenied` is only ever set to true in this fragment. From then on, when
        // `isVersionMatch` is true, location and recommend loading states stop the spinner instead
        // of starting it.
        ecoMainMapVm.getRecommendStatusLiveData().observe(this@EcoMainMapFragment, Observer {
            if (it == RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION) {
                anchor?.hideBubble()
                permissionDenied = true
            }
            if (it == RecommendSpotStatus.STATUS_LOCATION_LOADING) {
                if (isVersionMatch && permissionDenied) {
                    anchor?.stopLoading()
                } else {
                    anchor?.startLoading()
                }
            } else if (it == RecommendSpotStatus.STATUS_LOCATION_LOAD_FAIL) {
                anchor?.stopLoading()
                setBubbleText(getString(R.string.map_load_poi_failed), "", true, true)
            } else {
                // A relocate or POI move records the move kind and time. The hot-spot report after
                // the next request result uses them.
                if (it == RecommendSpotStatus.STATUS_MAP_RELOCATE) {
                    setMovingType(isRelocating = true)
                    lastMoveTime = System.currentTimeMillis()
                }
                if (it == RecommendSpotStatus.STATUS_MAP_MOVE_POI) {
                    setMovingType(isMovingPoi = true)
                    lastMoveTime = System.currentTimeMillis()
                }
                // `&&` binds tighter than `||`. With no first location and `locAbEnabled` off,
                // `pageStartTime` restarts and reporting waits for a later result. Example: a
                // request at create+2500 with a first location at create+800 reports 2500 and 800.
                if (it == RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS || it == RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_FAIL) {
                    if (!recommendReported) {
                        requestTime = System.currentTimeMillis()
                        if (firstLocTime == 0L && !locAbEnabled || requestTime == 0L) {
                            pageStartTime = System.currentTimeMillis()
                        } else {
                            RecommendUbt.reportRecommendTiming(
                                (requestTime - createTime).toInt(),
                                2,
                                if (firstLocTime == 0L) 0 else (firstLocTime - createTime).toInt(),
                                firstLocTime,
                                requestTime,
                                createTime
                            )
                            RecommendUbt.reportRecommendLoad(
                                2,
                                firstLocTime,
                                requestTime,
                                pageStartTime,
                                (requestTime - pageStartTime).toInt(),
                                locDelay.toInt(),
                                if (it == RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS) 1 else 2
                            )
                            recommendReported = true
                        }
                    } else {
                        // Reports one hot-spot event per new move: 1 for a POI move, 3 for a
                        // relocate, 2 otherwise. Calling `setMovingType()` with no arguments then
                        // clears all three flags.
                        if (lastMoveTime != 0L && lastMoveTime != lastReportTime) {
                            val finishTime = System.currentTimeMillis()
                            RecommendUbt.reportHotSpot(
                                2,
                                if (isMovingPoi) 1 else if (isRelocating) 3 else 2,
                                lastMoveTime,
                                finishTime,
                                if (it == RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS) 1 else 2
                            )
                            lastReportTime = lastMoveTime
                            setMovingType()
                        }
                    }
                }
                // While moving or just moved, the current `isMapMoving()` value is passed for both
                // fields of the recommend config.
                if (it == RecommendSpotStatus.STATUS_MAP_MOVING || it == RecommendSpotStatus.STATUS_MAP_MOVED) {
                    ecoMainMapVm.setRecommendConfig(
                        VehicleRecommendConfig(ecoMainMapVm.isMapMoving(), ecoMainMapVm.isMapMoving()))
                }
                // A drag counts only once data is ready. Before the first report, it also restarts
                // `pageStartTime` at the move time.
                if (it == RecommendSpotStatus.STATUS_MAP_MOVING && ecoMainMapVm.isDataReady()) {
                    setMovingType(true)
                    lastMoveTime = System.currentTimeMillis()
                    if (!recommendReported) {
                        pageStartTime = lastMoveTime
                    }
                }
                // While the map moves, the loading status shows the spinner with text chosen by
                // `firstEnter`. Any other status stops the spinner, and a drag after the first
                // entry shows the move-near-road text.
                if (ecoMainMapVm.isMapMoving()) {
                    bubbleType = 1
                    if (it == RecommendSpotStatus.STATUS_RECOMMEND_LOADING) {
                        if (isVersionMatch && permissionDenied) {
                            anchor?.stopLoading()
                        } else {
                            anchor?.startLoading()
                            setBubbleText(
                                if (firstEnter) {
                                    getString(R.string.map_load_oncar_addr)
                                } else getString(R.string.map_move_near_road),
                                ""
                            )
                            anchor?.setArrowVisible(false)
                        }
                    } else {
                        anchor?.stopLoading()
                        if (it == RecommendSpotStatus.STATUS_MAP_MOVING && !firstEnter && ecoMainMapVm.isMapMoving()) {
                            anchor?.setArrowVisible(false)
                            setBubbleText(getString(R.string.map_move_near_road), "")
                        }
                    }
                }
                // Cleared after the text above has used it, so only the first loading shows the
                // on-car address text.
                if (it == RecommendSpotStatus.STATUS_RECOMMEND_LOADING) {
                    firstEnter = false
                }
            }
        })
        // The previous `poiJob` is cancelled so a stale POI cannot overwrite the bubble. A null
        // callback counts as recommended (true). A null POI sets `bubbleType` to 2.
        ecoMainMapVm.getSelectedPoiLiveData().observe(this@EcoMainMapFragment, Observer {
            poiJob?.cancel()
            firstEnter = false
            it?.run {
                poiJob = lifecycleScope.launch {
                    val isRecommend = ecoMainMapVm.getCallback()?.invoke(cityCode) ?: true
                    bubbleType = 3
                    anchor?.setArrowVisible(true)
                    setBubbleText(
                        shortAddr,
                        if (recommend) getString(R.string.map_nice_oncar_point) else "",
                        isRecommend
                    )
                    anchor?.setVehiclePoi(it)
                }
            } ?: kotlin.run {
                bubbleType = 2
                anchor?.setArrowVisible(true)
                if (!isVersionMatch) {
                    setBubbleText(getString(R.string.map_load_poi_failed), "")
                } else {
                    anchor?.hideBubble()
                }
            }
        })
        // A view keeps one click listener, so this one replaces the listener set in
        // `initAnchorView`. It publishes the anchor's POI to `getPoiLiveData2()` and logs the
        // click. The address argument is `shortAddr` only when it equals `longAddr`, otherwise
        // empty.
        anchor?.getBubbleContainer()?.setOnClickListener {
            ecoMainMapVm.getPoiLiveData2().value = (anchor as VehicleAnchor).getVehiclePoi()
            anchor?.getVehiclePoi()?.let {
                val popRecBestadd =
                    if (it.shortAddr == it.longAddr) {
                        it.shortAddr
                    } else {
                        ""
                    }
                EcoMapUbt.startBubbleClick(it, 1, bubbleType, popRecBestadd)
            }
        }
        // Initial positioning runs once the fragment is resumed, after all observers above are
        // attached.
        lifecycleScope.launchWhenResumed {
            when (mapBusiness) {
                "biz_carpool" -> {
                    ecoMainMapVm.moveToCurrentLocation()
                    ecoMainMapVm.loadCurRecommends()
                }
                else -> {
                    // Both strings must be non-empty and both parsed values non-zero. Example: lat
                    // "31.2" with lng "0" falls back to the current location. Otherwise the camera
                    // moves, waits 50 ms, then loads recommendations for that same point without
                    // the loading state.
                    if (args != null && args!!.lat.isNotEmpty() && args!!.lng.isNotEmpty()) {
                        val lat = args!!.lat.stringToDouble()
                        val lng = args!!.lng.stringToDouble()
                        if (lat != 0.0 && lng != 0.0) {
                            val vehicleLatLng = VehicleLatLng(lat, lng)
                            ecoMainMapVm.moveTo(vehicleLatLng)
                            delay(50L)
                            ecoMainMapVm.loadCurRecommendsNoLoading(vehicleLatLng)
                        } else {
                            ecoMainMapVm.moveToCurrentLocation()
                            ecoMainMapVm.loadCurRecommends()
                        }
                    } else {
                        // The cached POI is looked up by `mapBusiness`, so different businesses do
                        // not share a start point.
                        val poiCache = VehicleLocSync.getSharedPoi(mapBusiness)
                        poiCache?.run {
                            ecoMainMapVm.moveCamera2Pos(poiCache)
                            delay(50L)
                            ecoMainMapVm.loadCurRecommendsNoLoading(VehicleLatLng(poiCache.lat, poiCache.lon))
                        } ?: kotlin.run {
                            // City info is consulted only when the new POI feature is enabled. A
                            // coordinate that fails to parse also becomes 0.0 and takes the
                            // current-location path.
                            if (cityMonitor.isNewPoiEnabled()) {
                                // When getLocalCityInfo() returns null, the coordinates count as
                                // zero, so the current location is used instead.
                                val cityInfo = cityMonitor.getLocalCityInfo()
                                val lat = cityInfo?.getLatitude()?.toDoubleOrNull() ?: 0.0
                                val lng = cityInfo?.getLongitude()?.toDoubleOrNull() ?: 0.0
                                val vehicleLatLng = VehicleLatLng(lat, lng)
                                if (vehicleLatLng.lat != 0.0 && vehicleLatLng.lng != 0.0) {
                                    ecoMainMapVm.moveTo(vehicleLatLng)
                                    delay(50L)
                                    ecoMainMapVm.loadCurRecommendsNoLoading(vehicleLatLng)
                                } else {
                                    ecoMainMapVm.moveToCurrentLocation()
                                    ecoMainMapVm.loadCurRecommends()
                                }
                            } else {
                                ecoMainMapVm.moveToCurrentLocation()
                                ecoMainMapVm.loadCurRecommends()
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Callers set at most one flag. Each call overwrites all three fields, so calling with no
     * arguments clears them.
     */
    private fun setMovingType(
        isMoving: Boolean = false,
        isMovingPoi: Boolean = false,
        isRelocating: Boolean = false
    ) {
        this.isMoving = isMoving
        this.isRelocating = isRelocating
        this.isMovingPoi = isMovingPoi
    }

    internal var anchor: VehicleAnchor? = null

    /**
     * 初始化anchor
     */
    private fun initAnchorView() {
        // Needs an attached activity. The anchor is wrap-content, centered horizontally above the
        // `vehicle_map_center` view, and starts with its arrow hidden and the on-car address text.
        anchor = VehicleAnchor(this.activity!!)
        mContentLayout.addView(anchor, RelativeLayout.LayoutParams(-2, -2).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ABOVE, R.id.vehicle_map_center)
        })
        mContentLayout.requestLayout()
        anchor?.setArrowVisible(false)
        setBubbleText(getString(R.string.map_load_oncar_addr), "")
        anchor?.getBubbleContainer()?.setOnClickListener {
            ecoMainMapVm.getPoiLiveData2().value = (anchor as VehicleAnchor).getVehiclePoi()
            anchor?.getVehiclePoi()?.let {
                val popRecBestadd = if (it.shortAddr == it.longAddr) {
                    it.shortAddr
                } else {
                    ""
                }
                EcoMapUbt.startBubbleClick(it, 1, bubbleType, popRecBestadd)
            }
        }

    }

    /**
     * 0 until set, 1 while the map moves, 2 when no POI is selected, 3 when a POI is shown. The
     * value is sent with each bubble click log.
     */
    internal var bubbleType = 0

    private var poiJob: Job? = null
    private var permissionDenied = false
    /**
     * Cleared by the first recommend-loading status or the first selected-POI update.
     */
    private var firstEnter = true

    private var args: Args? = null

    /**
     * 设置文案，子类可重写此方法，改变气泡内文案
     */
    open fun setBubbleText(
        bubbleText: String,
        bubbleDes: String,
        isRecommend: Boolean = true,
        isLoaded: Boolean = true
    ) {
        // This version ignores `isRecommend` and `isLoaded` and shows only the text and
        // description. Overrides can use the flags.
        anchor?.showBubble(bubbleText, bubbleDes)
    }

    /**
     * Exposes the same view model instance, typed as `IEcoMainMap`.
     */
    val ecoMainMap: IEcoMainMap
        get() = ecoMainMapVm

    /**
     * Read from the arguments under `ARGS_KEY`. Empty `lat` or `lng` strings mean no start
     * coordinates were passed.
     */
    class Args : Serializable {
        var lat: String = ""
        var lng: String = ""
        var mapBusiness: Int? = null
        var mapStyle: Int? = null

    }


    companion object {
        /**
         * The action and extra key that `startLocationReceiver` listens for and reads.
         */
        const val EXTRA_KEY_START_LOCATION = "HL_START_LOCATION_EXTRA_KEY"
        const val ACTION_START_LOCATION_CHANGE = "HL_ACTION_START_LOCATION_CHANGE"

        const val ARGS_KEY = "HL_ARGS"

        const val ENTRY_TYPE_MOVING = 1

        const val ENTRY_TYPE_OTHER = 2

        const val ENTRY_TYPE_NEAR = 3

        const val ENTRY_TYPE_CAR = 2

        const val STATE_ADDRESS_LOADING = 1
        const val STATE_LOAD_FAILED = 2
        const val STATE_SHOWN = 3
    }

}
