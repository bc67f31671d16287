/*
 * Shows recommended pick-up spots on an AMap-based vehicle map through one of two spot managers,
 * which initialized chooses. Map touches, camera moves, attach callbacks, request results and
 * reverse-geocode lookups become numeric attach stats published on attachStatLiveData. A user drag
 * or programmatic move posts stat 1. The chosen manager then reports an attached spot (2) or a
 * failed attach (3), and a coroutine follows with 4 and, after the POI lookup, 5. Request results
 * post 8 or 9, and a failure schedules one delayed re-request. Mutable fields such as selectedPoi,
 * selectFromPoi, poiSelectPending, interrupted and the adsorb flags carry state between the public
 * calls and the callbacks, so the other methods only reach the intended manager after initialized
 * has run.
 */
package com.cytavel.vehiclemap.component.recommend

import android.content.Context
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.pickupspot.AreaStyle
import com.amap.pickupspot.RecommendSpotInfo
import com.amap.pickupspot.RecommendSpotManager
import com.amap.pickupspot.RecommendSpotOptions
import com.amap.pickupspot.RequestRecommendSpotListener
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.majia.R
import com.cytavel.mapbundle.base.MapFactory
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.recommend.component.HLRecommendSpotManager
import com.cytavel.recommend.component.HLRecommendSpotOptions
import com.cytavel.recommend.model.RecommendUserActionFeatureData
import com.cytavel.recommend.model.RecommendUserActionType
import com.cytavel.recommend.recommend.VehicleRecommendSelfProvider
import com.cytavel.recommend.recommend.VehicleRecommendSpotProvider
import com.cytavel.recommend.utils.HLRecommendUserActionUtil
import com.cytavel.recommend.utils.HLRecommendUtil
import com.cytavel.recommend.utils.MapABUtil
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.poi.IVGeocodeSearch
import com.cytavel.vehiclemap.component.poi.PoiUtils
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.ubt.MapUbt
import com.cytavel.vehiclemap.debug.VLogger
import com.cytavel.vehiclemap.model.galileo.GalileoUtils
import com.cytavel.vehiclemap.util.appContext
import com.cytavel.vehiclemap.util.getApplication
import com.cytavel.vehiclemap.component.poi.createGeocodeSearch
import kotlinx.coroutines.delay
import com.yanzhenjie.permission.AndPermission
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * 推荐上车点
 */
class VRecommendSpotManager constructor(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val vehicleMap: IVehicleMap,
    config: IVRecommendSpotManager.Config?
) : VehicleRecommendSpotProvider.RecommendSpotActionFeatureCallback, IVRecommendSpotManager {

    private val tag : String = "VRecommendSpotManager"

    /**
     * Replaced wholesale by applyConfig; each lazy manager reads textSize and textColor from
     * whichever config is current when it is first created.
     */
    private var config: IVRecommendSpotManager.Config = config ?: IVRecommendSpotManager.Config()

    /**
     * Attach distance used at first and restored by showPoiDetail; once more than one attach has
     * succeeded, the attach callbacks switch the manager to 5.
     */
    private var attachDistance: Int = 100

    /**
     * Main-thread handler carrying the idle report and the retry timeout; each runnable is removed
     * before being reposted, so at most one of each is pending.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Milliseconds before the retry timeout fires and before the single re-request after a failed
     * request; changed by setRequestDelay.
     */
    private var retryDelay: Long = 5000L

    /**
     * Action type written into the feature JSON by getUserActionFeature: USER_DRAG on a one-finger
     * move, SELECT_POI from showPoiDetail, LOCATION after refreshSpots.
     */
    private var userActionType = RecommendUserActionType.DEFAULT

    /**
     * Camera position from before the latest qualifying drag; reportRecommendIdle reports its
     * target.
     */
    private var pendingCameraPosition: CameraPosition? = null

    /**
     * Last values applied through setSpotCount and setSelectedIndex; applyConfig compares against
     * them to skip unchanged settings, and showSpots reuses spotCount.
     */
    private var spotCount: Int = 3

    private var searchRadius: Int = 200

    override val attachStatLiveData = MutableLiveData<IVRecommendSpotManager.AttachRecommendSpotStat>()

    /**
     * Last stat handed to postAttachStat, even while its LiveData emission still waits for the
     * resumed state; used for de-duplication, by reportMapOperate and by onCameraChangeFinish.
     */
    private var currentStat = 0

    /**
     * Set true by any map touch or by moveToLocation and not cleared in this class; it is copied
     * into each published stat.
     */
    private var touchMode = false

    /**
     * Last touch action and pointer count, read by the camera listener to tell one-finger drags
     * (stat 1) from multi-finger gestures (stat 6).
     */
    private var lastTouchAction = -1

    private var pointerCount = 0

    /**
     * Number of successful attaches; once above 1 the attach distance shrinks to 5.
     */
    private var attachCount = 0

    /**
     * Sent unchanged with every published stat; nothing in this class updates them.
     */
    private var spotRevision = 0

    private var spotVersionId: String? = null

    /**
     * Chosen once in initialized from MapABUtil; selects which of the two managers every later
     * call goes to.
     */
    private var useHlManager = false

    /**
     * True between showPoiDetail and the next attach callback; while true, a successful attach
     * runs the selected POI through parseFromSelectPoi instead of posting it unchanged.
     */
    private var selectFromPoi = false

    /**
     * POI chosen through selectPoi, and whether that selection still waits for an attach callback;
     * the callbacks clear both once they have handled it.
     */
    private var selectedPoi: VehiclePoi? = null

    private var poiSelectPending = false

    /**
     * Location accuracy captured by onLocationUpdate.
     */
    private var actionFeatureData: RecommendUserActionFeatureData? = null

    /**
     * Set by the first successful attach and never cleared; initialized reads it to decide the
     * starting adsorption state.
     */
    private var adsorbDisabled = false

    /**
     * Mirrors the last adsorption state sent to a manager; showPoiDetail reads it to know whether
     * adsorption must be turned off again later.
     */
    private var adsorbEnabled = false

    /**
     * Set when showPoiDetail turns adsorption on while it was off, so that the next attach
     * callback turns it off again.
     */
    private var adsorbResetPending = false

    /**
     * Current reverse-geocode coroutine; each new parse cancels the previous one, so only the
     * newest result reaches stat 5.
     */
    private var attachJob: Job? = null

    /**
     * Camera position of the latest qualifying drag; its target is reported when a request fails.
     */
    private var lastCameraPosition: CameraPosition? = null

    /**
     * Times of the latest stat 1 and of the latest request result; reportRecommendIdle compares
     * them.
     */
    private var lastAttachTime: Long = 0L

    private var lastCallbackTime: Long = 0L

    /**
     * Set when location access is missing; while it is set, attach callbacks and request results
     * post 10 instead. The next camera change clears it.
     */
    private var interrupted = false

    /**
     * True after a programmatic move, so onAttachStat does not arm the retry timeout for it; a
     * user drag sets it back to false.
     */
    private var skipRetry = false

    companion object {

        /**
         * Equal to the numeric stat values 1 and 2 used with postAttachStat.
         */
        const val STAT_MOVING = 1

        const val STAT_REQUESTING = 2

        /**
         * Experiment keys requested asynchronously when the HL manager is built.
         */
        const val AB_TEST_ID_RECOMMEND_A = "202201251630331672"

        const val AB_TEST_ID_RECOMMEND_B = "202201251630330198"

        /**
         * Map-switch experiment read once at construction; abTestEnabled is true only when its
         * version ID equals AB_TEST_EXPECTED_VERSION.
         */
        const val AB_TEST_ID_MAP_SWITCH = "202203141601369282"

        const val AB_TEST_ID_MAP_SWITCH_ALT = "202203141601364124"

        const val AB_TEST_EXPECTED_VERSION = "202203141601369813"
    }

    /**
     * Posted 3000 ms after each stat 1 to report a request that received no callback.
     */
    private val idleCallback = Runnable { reportRecommendIdle() }

    /**
     * Created on first use. The cast requires vehicleMap to be a VehicleMapGD and throws
     * otherwise. Creation also marks adsorption enabled and applies the starting attach distance,
     * which later attach callbacks override.
     */
    private val recommendSpotManagerLazy: Lazy<RecommendSpotManager> = lazy {
        val aMap = (vehicleMap as VehicleMapGD).getMap()
        val options = RecommendSpotOptions().apply {
            textSize(this@VRecommendSpotManager.config.textSize)
            textColor(Color.parseColor(this@VRecommendSpotManager.config.textColor))
            breatheCircleColor(Color.parseColor("#41C1B7"))
            dotIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_recommend_point))
            val style = AreaStyle()
            style.setFillColor(1280556543)
            style.setStrokeColor(-1726046465)
            style.setStrokeWidth(4)
            areaStyle(style)
        }
        val manager = MapFactory.createRecommendSpotManager(context, aMap, options)
        adsorbEnabled = true
        manager.setBusinessAreaAdsorbEnable(adsorbEnabled)
        manager.setAttachDistance(attachDistance, 1)
        manager.setZoomLevel(3)
        manager
    }

    /**
     * Created on first use, with the same cast requirement and styling as the legacy manager.
     * Unlike that manager, no attach distance is set here, and spots come from a
     * VehicleRecommendSelfProvider that receives this class as its action-feature callback.
     */
    private val hlRecommendSpotManagerLazy: Lazy<HLRecommendSpotManager> =
        lazy {
            Log.d(tag, " hlRecommendSpotManager BY LAZY")
            val aMap = (vehicleMap as VehicleMapGD).getMap()
            val options = HLRecommendSpotOptions().apply {
                textSize(this@VRecommendSpotManager.config.textSize)
                textColor(Color.parseColor(this@VRecommendSpotManager.config.textColor))
                breatheCircleColor(Color.parseColor("#41C1B7"))
                dotIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_recommend_point))
                val style = AreaStyle()
                style.setFillColor(1280556543)
                style.setStrokeColor(-1726046465)
                style.setStrokeWidth(4)
                areaStyle(style)
            }
            val manager = HLRecommendSpotManager(context, aMap, options)
            adsorbEnabled = true
            manager.setBusinessAreaAdsorbEnable(adsorbEnabled)
            // Starts an asynchronous experiment fetch with a 400 ms timeout; the empty callback
            // leaves its result unused here.
            CytaVelAbTest.getInstance().getAbTestResultAsync(
                AB_TEST_ID_RECOMMEND_B,
                AB_TEST_ID_RECOMMEND_A,
                400L
            ) { }
            manager.setZoomLevel(3)
            manager.setRecommendSpotProvider(
                VehicleRecommendSelfProvider(
                    context = getApplication(),
                    timeout = 1000L,
                    actionFeatureCallback = this@VRecommendSpotManager
                )
            )
            manager
        }

    /**
     * Created on the first reverse-geocode lookup.
     */
    private val geocodeSearchLazy: Lazy<IVGeocodeSearch> = lazy {
        createGeocodeSearch(this@VRecommendSpotManager)
    }

    /**
     * Evaluated once at construction. When false, onAttachStat neither arms nor cancels the retry
     * timeout, and missing location access does not interrupt fetchSpots or refreshSpots.
     */
    private val abTestEnabled = CytaVelAbTest.getInstance().getAbTestResult(
        appContext(),
        AB_TEST_ID_MAP_SWITCH_ALT,
        AB_TEST_ID_MAP_SWITCH
    ).versionID == AB_TEST_EXPECTED_VERSION

    /**
     * Delegates to the lazies, so reading either manager property creates that manager.
     */
    private val recommendSpotManager: RecommendSpotManager by recommendSpotManagerLazy

    private val hlRecommendSpotManager: HLRecommendSpotManager by hlRecommendSpotManagerLazy

    private val geocodeSearch: IVGeocodeSearch by geocodeSearchLazy

    /**
     * Fires retryDelay ms after the timer is armed and publishes stat 11, which in turn clears the
     * timer.
     */
    private val retryRunnable = Runnable { retryAttach() }

    /**
     * Uses the fragment itself as lifecycle owner; requireContext throws if the fragment is not
     * attached.
     */
    constructor(
        fragment: Fragment, map: IVehicleMap, config: IVRecommendSpotManager.Config? = null
    ) : this(fragment.requireContext(), fragment, map, config)

    constructor(
        activity: AppCompatActivity, map: IVehicleMap, config: IVRecommendSpotManager.Config? = null
    ) : this(activity, activity, map, config)

    private fun retryAttach() {
        postAttachStat(touchMode, 11)
    }

    /**
     * Waits for the map's location and does nothing if none arrives. With the AB flag on and no
     * permission or provider, it marks the manager interrupted and posts 10 instead of moving.
     */
    private suspend fun moveToHereWithLocation(animateCamera: Boolean) {
        vehicleMap.awaitLocation()?.let { location ->
            if (abTestEnabled && !hasLocationAccess()) {
                interrupted = true
                postAttachStat(touchMode, 10)
                return
            }
            moveToLocation(VehicleLatLng.from(location), animateCamera)
        }
    }

    /**
     * Custom mode selected by the grey flag: 1000 ms provider timeout, display mode 2 and a
     * provider that uses this class for action features. Both modes set the manager to 3 spots
     * directly, without updating spotCount.
     */
    private fun configureRecommendSpot(manager: RecommendSpotManager) {
        manager.setSpotCount(3)
        manager.setRequestCustomRecommendSpotTimeout(1000)
        manager.setRecommendSpotDisplayMode(2)
        manager.setRecommendSpotProvider(
            com.cytavel.vehiclemap.component.poi.VehicleRecommendSpotProvider(
                context = getApplication(),
                timeout = 1000L,
                actionFeatureCallback = this@VRecommendSpotManager
            )
        )
    }

    /**
     * Default mode: 500 ms timeout, display mode 0 and no custom provider.
     */
    private fun configureDefaultRecommendSpot(manager: RecommendSpotManager) {
        manager.setSpotCount(3)
        manager.setRequestCustomRecommendSpotTimeout(500)
        manager.setRecommendSpotDisplayMode(0)
        manager.setRecommendSpotProvider(null)
    }

    /**
     * Reverse-geocodes an attached or fallback point, posting stat 4 first and then stat 5 with
     * the POI, which may be null. It runs only while the owner is resumed and replaces any earlier
     * lookup.
     */
    private fun postParsePoi(
        latlng: VehicleLatLng?, recommendSpotTitle: String? = null, originalShortAddr: String? = null
    ) {
        attachJob?.cancel()
        if (interrupted) {
            postAttachStat(touchMode, 10)
            return
        }
        attachJob = lifecycleOwner.lifecycleScope.launchWhenResumed {
            Log.d("VRecommendSpotManager", "postAttachRecommendSpotStat Stat_Poi_Parsing")
            postAttachStat(touchMode, 4, latlng)
            val poi = geocodeSearch.searchPoi(latlng, recommendSpotTitle)
            // An empty short address from the geocoder is replaced by the caller's
            // originalShortAddr, or by an empty string; a null POI stays null.
            if (poi?.originalShortAddr.isNullOrEmpty()) {
                poi?.originalShortAddr = originalShortAddr ?: ""
            }
            postAttachStat(touchMode, 5, latlng, poi)
        }
    }

    /**
     * Ignores null input and any point with a zero latitude or longitude, and does nothing if the
     * map has no center yet.
     */
    private fun moveToLocation(latlng: VehicleLatLng?, animateCamera: Boolean) {
        latlng ?: return
        if (latlng.lng != 0.0 && latlng.lat != 0.0) {
            val oldCenter = vehicleMap.getCenter() ?: return
            vehicleMap.moveTo(latlng, animateCamera)
            // Within 0.00001 degrees of the old center the camera effectively stays put, so no
            // attach is expected: the POI selection is dropped and no stat is posted.
            if (!isLocationDifferent(oldCenter, latlng)) {
                selectFromPoi = false
                selectedPoi = null
                return
            }
            // A programmatic move posts stat 1 with skipRetry set, so the idle report is scheduled
            // but the retry timeout is not.
            touchMode = true
            skipRetry = true
            postAttachStat(true, 1)
        }
    }

    /**
     * Builds stats 4 and 5 from a POI chosen in a list. A spot location supplied by an attach wins
     * over the POI's own coordinates, and the spot title replaces all three POI address fields;
     * the passed poi object itself is modified.
     */
    private fun parseFromSelectPoi(poi: VehiclePoi, spotInfo: RecommendSpotInfo?) {
        attachJob?.cancel()
        if (interrupted) {
            postAttachStat(touchMode, 10)
            return
        }
        attachJob = lifecycleOwner.lifecycleScope.launchWhenResumed {
            Log.d("VRecommendSpotManager", "postAttachRecommendSpotStat handleFromSelectPoi")
            MapUbt.triggerExposeMapUbt("selectPoi_request_rgc")
            var adaptLatLng = VehicleLatLng()
            spotInfo?.let {
                adaptLatLng =
                    VehicleLatLng(spotInfo.location.latitude, spotInfo.location.longitude)
            } ?: run {
                adaptLatLng = VehicleLatLng(poi.lat, poi.lon, poi.poiId)
            }
            postAttachStat(touchMode, 4, adaptLatLng)
            spotInfo?.let {
                poi.lat = spotInfo.location.latitude
                poi.lon = spotInfo.location.longitude
                spotInfo.title?.let {
                    poi.originalShortAddr = spotInfo.title
                    poi.shortAddr = spotInfo.title
                    poi.longAddr = spotInfo.title
                }

            }
            postAttachStat(touchMode, 5, adaptLatLng, poi)
        }
    }

    /**
     * Result listener for the HL manager. Id 10000 counts as success: stat 8 is posted and the
     * retry counter resets. Any other id reports the failure with the last drag target, posts 9
     * and starts handleRetryFailure in the lifecycle scope.
     */
    private fun onRecommendRequestResult(id: Int, message: String?) {
        lastCallbackTime = System.currentTimeMillis()
        if (interrupted) {
            postAttachStat(touchMode, 10)
            return
        }
        if (id == 10000) {
            Log.d(tag," Stat_Recommend_Request_Success")
            postAttachStat(touchMode, 8)
            handleRetrySuccess(this@VRecommendSpotManager)
        } else {
            lastCameraPosition?.let {
                MapUbt.recommendCallback(
                    id,
                    2,
                    HLLatLonPoint(it.target.latitude, it.target.longitude)
                )
            }
            Log.d(tag," Stat_Recommend_Request_Failure")
            postAttachStat(touchMode, 9)
            lifecycleOwner.lifecycleScope.launch {
                retryAfterFailure(this@VRecommendSpotManager)
            }
        }
    }

    /**
     * Keeps horizontal accuracy and, on API 26 and up, vertical accuracy as strings.
     */
    private fun onLocationUpdate(location: Location?) {
        location ?: return
        actionFeatureData = RecommendUserActionFeatureData().apply {
            this.accuracy = location.accuracy.toString()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.verticalAccuracy = location.verticalAccuracyMeters.toString()
            }
        }
    }

    /**
     * Records the gesture for the camera listener. A one-finger move marks the action as a drag,
     * and a cancelled touch requests spots at the current camera target directly.
     */
    private fun onMapTouch(map: AMap, event: MotionEvent) {
        VLogger.log(tag, "onMapTouch:${event.action}")
        lastTouchAction = event.action
        pointerCount = event.pointerCount
        touchMode = true
        if (event.action == MotionEvent.ACTION_MOVE && pointerCount == 1) {
            userActionType = RecommendUserActionType.USER_DRAG
        }
        if (event.action == MotionEvent.ACTION_CANCEL) {
            if (useHlManager) {
                hlRecommendSpotManager.requestRecommendSpot(map.cameraPosition.target)
            } else {
                recommendSpotManager.requestRecommendSport(map.cameraPosition.target)
            }
        }
    }

    /**
     * Starts the idle report on moving and (re)schedules or cancels the retry timeout per stat.
     */
    private fun onAttachStat(stat: IVRecommendSpotManager.AttachRecommendSpotStat) {
        // Delay before the idle report for stat 1.
        val duration = 3000L
        when (stat.stat) {
            1 -> {
                lastAttachTime = System.currentTimeMillis()
                handler.removeCallbacks(idleCallback)
                handler.postDelayed(idleCallback, duration)
                // User drags fall through and arm the retry timeout; programmatic moves and a
                // disabled AB flag stop here.
                if (skipRetry || !abTestEnabled) return
            }
            // A parsed POI, an interruption or a timeout ends the cycle, so the pending timeout is
            // dropped.
            5, 10, 11 -> {
                if (!abTestEnabled) return
                handler.removeCallbacks(retryRunnable)
                return
            }
            else -> {
                if (!abTestEnabled) return
                // With the HL manager only multi-finger gestures (6, 7) cancel the timeout; with
                // the legacy manager every other stat, such as 2, 4 or 9, restarts it.
                if (useHlManager) {
                    if (stat.stat == 6 || stat.stat == 7) {
                        handler.removeCallbacks(retryRunnable)
                    }
                    return
                }
            }
        }
        // Reached for a user drag and for legacy-manager stats not handled above. The timeout
        // restarts from zero each time: with retryDelay 5000, stat 4 at t=0 and stat 9 at t=2000
        // fire 11 at t=7000 unless 5 or 10 arrives first.
        handler.removeCallbacks(retryRunnable)
        handler.postDelayed(retryRunnable, retryDelay)
    }

    /**
     * Grey flag for the legacy manager only; the string "true" selects custom mode, and anything
     * else, including null, selects default mode.
     */
    private fun onSelfDefinedGreyResult(greyResult: String?) {
        if (greyResult == "true") {
            configureRecommendSpot(recommendSpotManager)
        } else {
            configureDefaultRecommendSpot(recommendSpotManager)
        }
    }

    /**
     * Publishes a new attach stat, e.g. 1 moving, 4 poi parsing, 5 poi parsed,
     * 8 request success, 9 request failure, 10 interrupted, 11 timeout.
     */
    private fun postAttachStat(
        touchMode: Boolean,
        stat: Int,
        vehicleLatLng: VehicleLatLng? = null,
        vehiclePoi: VehiclePoi? = null
    ) {
        VLogger.log("test","stat:$stat")
        // Drops a stat equal to the previous one even if its point or POI differs; for example,
        // two stat-1 posts during one drag publish only once.
        if (currentStat == stat) return
        currentStat = stat
        // Map-operation reporting runs for every new stat, before the emission is deferred.
        reportMapOperate()
        if (attachStatLiveData.value?.stat == stat) return
        // The value is set only once the owner is resumed, so currentStat can be ahead of
        // attachStatLiveData while the owner is paused.
        lifecycleOwner.lifecycleScope.launchWhenResumed {
            attachStatLiveData.value = IVRecommendSpotManager.AttachRecommendSpotStat(
                touchMode,
                stat,
                vehicleLatLng,
                vehiclePoi,
                spotRevision,
                spotVersionId,
            )
        }
    }

    /**
     * Nulls count as different. Otherwise one axis must differ by at least 0.00001 degrees:
     * (30.000005, 120.0) and (30.0, 120.0) count as the same point.
     */
    private fun isLocationDifferent(source: VehicleLatLng?, target: VehicleLatLng?): Boolean {
        source ?: return true
        target ?: return true
        val precision = 0.00001
        val withinThreshold = (abs(source.lat - target.lat) < precision) &&
            (abs(source.lng - target.lng) < precision)
        return !withinThreshold
    }

    /**
     * 操作地图回传
     */
    private fun reportMapOperate() {
        // Only stats 1 (one-finger drag or programmatic move) and 6 (multi-finger gesture) produce
        // a report, with operate types "1" and "2".
        if (currentStat == 1) {
            MapUbt.mapOperateNew("1", config.bizName)
        }
        if (currentStat == 6) {
            MapUbt.mapOperateNew("2", config.bizName)
        }
    }

    /**
     * Checks only the fine-location permission.
     */
    private fun hasLocationPermission(): Boolean {
        return AndPermission.hasPermissions(context, "android.permission.ACCESS_FINE_LOCATION")
    }

    /**
     * True when either the GPS or the network location provider is enabled.
     */
    private fun isLocationServiceEnabled(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    private fun hasLocationAccess(): Boolean {
        return hasLocationPermission() && isLocationServiceEnabled()
    }

    /**
     * Reports an idle request when a stat 1 has been recorded and no request result came after it,
     * e.g. lastAttachTime 5000 and lastCallbackTime 4000. The reported point is the camera
     * position from before the latest drag, and nothing is sent if there is none.
     */
    private fun reportRecommendIdle() {
        if (lastAttachTime.let {
                return@let it !=0L && lastCallbackTime < it
            }) {
            pendingCameraPosition?.let {
                MapUbt.recommendCallback(null, 1, HLLatLonPoint(it.target.latitude, it.target.longitude))
            }
        }
    }

    /**
     * Called on each successful attach; adsorbDisabled stays true for the rest of this object's
     * life.
     */
    private fun disableAdsorb() {
        adsorbDisabled = true
        if (useHlManager) {
            hlRecommendSpotManager.setBusinessAreaAdsorbEnable(false)
        } else {
            recommendSpotManager.setBusinessAreaAdsorbEnable(false)
        }
        adsorbEnabled = false
    }

    /**
     * Undoes the temporary enabling done by showPoiDetail when adsorption had been off before it.
     */
    private fun resetAdsorb() {
        if (adsorbResetPending) {
            if (useHlManager) {
                hlRecommendSpotManager.setBusinessAreaAdsorbEnable(false)
            } else {
                recommendSpotManager.setBusinessAreaAdsorbEnable(false)
            }
            adsorbEnabled = false
            adsorbResetPending = false
        }
    }

    /**
     * Moves to the current location without animation.
     */
    override suspend fun fetchSpots() {
        moveToHereWithLocation(false)
    }

    /**
     * Animated move; the action type becomes LOCATION only after the move call returns.
     */
    override suspend fun refreshSpots() {
        moveToHereWithLocation(true)
        userActionType = RecommendUserActionType.LOCATION
    }

    /**
     * Replaces the config and applies spot count and search radius only when they differ from the
     * last applied values; text style changes reach only a manager that is not yet created.
     */
    override fun applyConfig(config: IVRecommendSpotManager.Config) {
        this.config = config
        if (spotCount != this.config.spotCount) {
            setSpotCount(this.config.spotCount)
        }
        if (searchRadius != this.config.searchRadius) {
            setSelectedIndex(this.config.searchRadius)
        }
    }

    /**
     * The HL manager is not told the count; the value is only recorded for showSpots and
     * applyConfig.
     */
    override fun setSpotCount(spotCount: Int) {
        if (!useHlManager) recommendSpotManager.setSpotCount(spotCount)
        this.spotCount = spotCount
    }

    /**
     * Also sets the delay before a failed request is retried.
     */
    override fun setRequestDelay(delay: Long) {
        this.retryDelay = delay
    }

    /**
     * Receives the search radius; only the legacy manager is updated.
     */
    override fun setSelectedIndex(index: Int) {
        if (!useHlManager) recommendSpotManager.setRecommendSpotSearchRadius(index)
        this.searchRadius = index
    }

    /**
     * With showDetail, the POI goes through showPoiDetail first, so the following attach treats it
     * as a detail selection and re-geocodes it through parseFromSelectPoi.
     */
    override fun moveToPoi(poi: VehiclePoi, showDetail: Boolean) {
        if (showDetail) {
            showPoiDetail(poi)
        }
        selectPoi(poi)
    }

    /**
     * Stores the POI and moves the camera to it. Without a prior showPoiDetail, the next attach
     * posts stat 5 straight from this POI without a lookup.
     */
    override fun selectPoi(poi: VehiclePoi) {
        selectedPoi = poi
        poiSelectPending = true
        onLocationChanged(VehicleLatLng(poi.lat, poi.lon, poi.poiId))
    }

    /**
     * Prepares the next attach for a POI: restores the full attach distance, marks the action
     * SELECT_POI and turns business-area adsorption on, remembering to turn it off again if it was
     * off.
     */
    override fun showPoiDetail(poi: VehiclePoi?) {
        selectFromPoi = true
        userActionType = RecommendUserActionType.SELECT_POI
        if (useHlManager) {
            hlRecommendSpotManager.setAttachDistance(attachDistance, 1)
        } else {
            recommendSpotManager.setAttachDistance(attachDistance, 1)
        }
        if (!adsorbEnabled) {
            adsorbResetPending = true
        }
        if (useHlManager) {
            hlRecommendSpotManager.setBusinessAreaAdsorbEnable(true)
        } else {
            recommendSpotManager.setBusinessAreaAdsorbEnable(true)
        }
    }

    /**
     * Animated move; moveToLocation ignores null, zero-coordinate or unchanged points.
     */
    override fun onLocationChanged(location: VehicleLatLng) {
        moveToLocation(location, true)
    }

    /**
     * Picks the manager, applies count and radius, and registers touch, camera, attach, request,
     * location, grey-flag and lifecycle listeners. It then requests spots for latlng if one is
     * given.
     */
    override fun initialized(latlng: VehicleLatLng?) {
        spotCount = config.spotCount
        searchRadius = config.searchRadius
        // Must be set before setSpotCount and setSelectedIndex so that only the chosen manager is
        // created.
        useHlManager = MapABUtil.getConfig(context).first
        setSpotCount(config.spotCount)
        setSelectedIndex(config.searchRadius)
        // The cast requires vehicleMap to be a VehicleMapGD.
        val aMap = (vehicleMap as VehicleMapGD).getMap()
        val hasLocation = hasLocationAccess()
        // Without location access the stat becomes 10 at once, but interrupted is not set here, so
        // the callbacks still proceed.
        if (!hasLocation) {
            HLRecommendUtil.setLocateAvailable(false)
            postAttachStat(touchMode, 10, latlng)
        } else {
            HLRecommendUtil.setLocateAvailable(true)
        }
        // Every published stat drives the retry and idle timers through onAttachStat.
        attachStatLiveData.observe(lifecycleOwner, Observer {
            onAttachStat(it)
        })
        aMap.addOnMapTouchListener {
            onMapTouch(aMap, it)
        }
        aMap.addOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            // Any camera change clears an interruption. A one-finger drag away from the last
            // published point shifts lastCameraPosition into pendingCameraPosition and posts 1 as
            // a user drag; a multi-finger move posts 6.
            override fun onCameraChange(pos: CameraPosition?) {
                VLogger.log(tag, "onCameraChange")
                val current = VehicleLatLng.from(pos?.target)
                val recommend = attachStatLiveData.value?.vehicleLatLng
                if (interrupted) {interrupted = false}
                if (pointerCount == 1 && lastTouchAction == MotionEvent.ACTION_MOVE &&
                    isLocationDifferent(current, recommend)) {
                    pendingCameraPosition = lastCameraPosition
                    lastCameraPosition = pos
                    skipRetry = false
                    postAttachStat(touchMode, 1)
                } else if (pointerCount > 1 && lastTouchAction == MotionEvent.ACTION_MOVE) {
                    postAttachStat(touchMode, 6)
                }
            }
            // Closes a multi-finger gesture with 7; after a drag, reports the final camera target.
            override fun onCameraChangeFinish(last: CameraPosition?) {
                VLogger.log(tag, "onCameraChangeFinish")
                if (currentStat == 6) {
                    postAttachStat(touchMode, 7)
                }
                if (currentStat == 1) {
                    MapUbt.mapAddressType(last?.target?.latitude.toString(),last?.target?.longitude.toString())
                }
            }
        })
        if (useHlManager) {
            hlRecommendSpotManager.setAttachRecommendSpotCallback(
                object : HLRecommendSpotManager.AttachRecommendSpotCallback{
                    override fun attachedRecommendSpot(spotInfo: RecommendSpotInfo?) {
                        if (interrupted) {
                            postAttachStat(touchMode, 10)
                            return
                        }
                        // Adsorption goes off on any successful attach; resetAdsorb then clears a
                        // pending reset.
                        disableAdsorb()
                        resetAdsorb()
                        // A POI selected without showPoiDetail is published as stat 5 directly,
                        // skipping stats 2 and 4.
                        if (selectedPoi != null && !selectFromPoi) {
                            postAttachStat(touchMode, 5,
                                VehicleLatLng(selectedPoi?.lat ?: 0.0, selectedPoi?.lon ?: 0.0),
                                selectedPoi
                            )
                            selectedPoi?.shortAddr
                            selectedPoi = null
                            return
                        }
                        // The selected POI's short address becomes the fallback title for the
                        // lookup.
                        val poiTitle = selectedPoi?.shortAddr ?: ""
                        selectFromPoi = false
                        attachCount += 1
                        // From the second successful attach on, the attach distance drops from 100
                        // to 5 until showPoiDetail restores it.
                        if (attachCount > 1) {
                            hlRecommendSpotManager.setAttachDistance(5, 1)
                        }
                        VLogger.log(tag, "attachedRecommendSpot")

                        // Without a spot location the map center is used, and it may still be
                        // null.
                        var target = VehicleLatLng.from(spotInfo?.location)
                        if (target == null) {
                            target = vehicleMap.getCenter()
                        }
                        postAttachStat(touchMode, 2, target)
                        // A POI from showPoiDetail is re-geocoded with the spot's position and
                        // title; otherwise the target is looked up with the spot title.
                        if (poiSelectPending && selectedPoi != null) {
                            parseFromSelectPoi(selectedPoi!!, spotInfo)
                            poiSelectPending = false
                        } else {
                            postParsePoi(target, spotInfo?.title, poiTitle)
                        }
                        selectedPoi = null
                        poiSelectPending = false

                    }

                    // Failure path: the attach count is not incremented, and adsorption is only
                    // reset, not disabled.
                    override fun attachedRecommendSpotFailed(regeocodeAddress: HLReGeoAddress?) {
                        if (interrupted) {
                            postAttachStat(touchMode, 10)
                            return
                        }
                        resetAdsorb()
                        selectFromPoi = false
                        if (attachCount > 1) {
                            hlRecommendSpotManager.setAttachDistance(5, 1)
                        }
                        // A selected POI is published as stat 5 unchanged.
                        if (selectedPoi != null) {
                            val poi = selectedPoi!!
                            postAttachStat(
                                touchMode,
                                5,
                                VehicleLatLng(poi.lat, poi.lon),
                                poi
                            )
                            selectedPoi = null
                            poiSelectPending = false
                        } else {
                            VLogger.log(tag, "attachedRecommendSpotFailed")
                            // nearest poi of the reverse geocode result
                            val poi = regeocodeAddress?.pois?.minByOrNull { it!!.distance }
                            // The map center is preferred; the nearest reverse-geocode POI is used
                            // only when there is no center.
                            var target = vehicleMap.getCenter()
                            if (target == null) {
                                target = poi?.let { VehicleLatLng.from(LatLonPoint(it.latitude, it.longitude)) }
                            }
                            // Stat 3, followed by a lookup of the target.
                            postAttachStat(touchMode, 3, target)
                            if (poiSelectPending && selectedPoi != null) {
                                parseFromSelectPoi(selectedPoi!!, null)
                                poiSelectPending = false
                            } else {
                                postParsePoi(target)
                            }
                            selectedPoi = null
                            poiSelectPending = false
                        }
                    }

                }
            )
        } else {
            recommendSpotManager.setAttachRecommendSpotCallback(
                object : RecommendSpotManager.AttachRecommendSpotCallback {
                    // Legacy-manager attach success with the same steps as the HL callback; here
                    // the direct stat-5 path also clears poiSelectPending.
                    override fun attachedRecommendSpot(spotInfo: RecommendSpotInfo?) {
                        if (interrupted) {
                            postAttachStat(
                                touchMode,
                                10
                            )
                            return
                        }
                        disableAdsorb()
                        resetAdsorb()
                        if (selectedPoi != null && !selectFromPoi) {
                            postAttachStat(
                                touchMode,
                                5,
                                VehicleLatLng(selectedPoi?.lat ?: 0.0, selectedPoi?.lon ?: 0.0),
                                selectedPoi
                            )
                            selectedPoi?.shortAddr
                            selectedPoi = null
                            poiSelectPending = false
                            return
                        }
                        val poiTitle = selectedPoi?.shortAddr ?: ""
                        selectFromPoi = false
                        attachCount += 1
                        if (attachCount > 1) {
                            recommendSpotManager.setAttachDistance(5, 1)
                        }
                        VLogger.log(tag, "attachedRecommendSpot")
                        val spot = spotInfo?.location
                        var target = VehicleLatLng.from(spot)
                        if (target == null) {
                            target = vehicleMap.getCenter()
                        }
                        postAttachStat(
                            touchMode,
                            2,
                            target
                        )
                        if (poiSelectPending && selectedPoi != null) {
                            parseFromSelectPoi(selectedPoi!!, spotInfo)
                            poiSelectPending = false
                        } else {
                            postParsePoi(target, spotInfo?.title, poiTitle)
                        }
                        poiSelectPending = false
                        selectedPoi = null
                    }

                    // Legacy-manager failure, handled like the HL one except that the POI location
                    // comes from latLonPoint.
                    override fun attachedRecommendSpotFailed(signAddress: RegeocodeAddress?) {
                        if (interrupted) {
                            postAttachStat(
                                touchMode,
                                10
                            )
                            return
                        }
                        resetAdsorb()
                        selectFromPoi = false
                        if (attachCount > 1) {
                            recommendSpotManager.setAttachDistance(5, 1)
                        }
                        if (selectedPoi != null) {
                            val poi = selectedPoi!!
                            postAttachStat(
                                touchMode,
                                5,
                                VehicleLatLng(poi.lat, poi.lon),
                                poi
                            )
                            poiSelectPending = false
                            selectedPoi = null
                        } else {
                            VLogger.log(tag, "attachedRecommendSpotFailed")
                            // nearest poi of the reverse geocode result
                            val poi = signAddress?.pois?.minByOrNull { it.distance }
                            var target = vehicleMap.getCenter()
                            if (target == null) {
                                target = poi?.let { VehicleLatLng.from(it.latLonPoint) }
                            }
                            postAttachStat(
                                touchMode,
                                3,
                                target
                            )
                            if (poiSelectPending && selectedPoi != null) {
                                parseFromSelectPoi(selectedPoi!!, null)
                                poiSelectPending = false
                            } else {
                                postParsePoi(target)
                            }
                            poiSelectPending = false
                            selectedPoi = null
                        }
                    }

                }
            )
        }
        // Each location update refreshes the accuracy features.
        vehicleMap.getLocationLiveData().observe(lifecycleOwner,  Observer {
            onLocationUpdate(it)
        } )
        // Both listeners handle results the same way; the legacy one resets the retry counter
        // inside a coroutine.
        if (useHlManager) {
            hlRecommendSpotManager.setRequestRecommendSpotListener(RequestRecommendSpotListener { id, message ->
                onRecommendRequestResult(id, message)
            })
        } else {
            recommendSpotManager.setRequestRecommendSpotListener { id, message ->
                handleRecommendRequestResult(id, message)
            }
        }
        // Net result: adsorption ends off when an attach has already disabled it, and on
        // otherwise.
        if (adsorbDisabled) {
            if (useHlManager) {
                hlRecommendSpotManager.setBusinessAreaAdsorbEnable(false)
            } else {
                recommendSpotManager.setBusinessAreaAdsorbEnable(false)
            }
            adsorbEnabled = false
        } else {
            if (useHlManager) {
                hlRecommendSpotManager.setBusinessAreaAdsorbEnable(false)
            } else {
                recommendSpotManager.setBusinessAreaAdsorbEnable(false)
            }
            adsorbEnabled = true
        }
        if (!adsorbDisabled) {
            if (useHlManager) {
                hlRecommendSpotManager.setBusinessAreaAdsorbEnable(true)
            } else {
                recommendSpotManager.setBusinessAreaAdsorbEnable(true)
            }
            adsorbEnabled = true
        }
        // The grey flag applies only to the legacy manager.
        if (!useHlManager) {
            GalileoUtils.getGreyResult("map.selfdefined.recommendspot").observe(
                lifecycleOwner, Observer {
                    onSelfDefinedGreyResult(it)
            } )
        }
        // Destroys only the manager in use when the owner reaches ON_DESTROY.
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (useHlManager) {
                        hlRecommendSpotManager.destroy()
                    } else {
                        recommendSpotManager.destroy()
                    }
                }
            }
        })
        // Initial request for the given point, if any.
        lifecycleOwner.lifecycleScope.launch {
            latlng?.let {
                if (useHlManager) {
                    hlRecommendSpotManager.requestRecommendSpot(LatLng(latlng.lat, latlng.lng))
                } else {
                    recommendSpotManager.requestRecommendSport(LatLng(latlng.lat, latlng.lng))
                }
            }
        }
    }

    /**
     * Result listener for the legacy manager, with the same handling as onRecommendRequestResult.
     */
    private fun handleRecommendRequestResult(id: Int, message: String?) {
        lastCallbackTime = System.currentTimeMillis()
        if (interrupted) {
            postAttachStat(touchMode, 10)
            return
        }
        if (id == 10000) {
            postAttachStat(touchMode, 8)
            lifecycleOwner.lifecycleScope.launch {
                handleRetrySuccess(this@VRecommendSpotManager)
            }
        } else {
            lastCameraPosition?.let {
                MapUbt.recommendCallback(
                    id,
                    2,
                    HLLatLonPoint(it.target.latitude, it.target.longitude)
                )
            }
            postAttachStat(touchMode, 9)
            lifecycleOwner.lifecycleScope.launch {
                handleRetryFailure(this@VRecommendSpotManager)
            }
        }
    }

    /**
     * Restores the recorded count on the legacy manager and requests spots at the map center,
     * which may be null.
     */
    override fun showSpots() {
        setSpotCount(spotCount)
        if (useHlManager) {
            hlRecommendSpotManager.requestRecommendSpot(vehicleMap.getCenter()?.toLatLng())
        } else {
            recommendSpotManager.requestRecommendSport(vehicleMap.getCenter()?.toLatLng())
        }
    }

    override fun hideSpots() {
        // Sets the manager's count to 0, keeping spotCount for showSpots, and removes the spots
        // already drawn.
        if (useHlManager) {
            hlRecommendSpotManager.refreshRecommendSpot()
        } else {
            recommendSpotManager.setSpotCount(0)
            recommendSpotManager.clearRecommendSpots()
        }
    }

    /**
     * Implements the action-feature callback handed to the spot providers, combining the selected
     * POI, if any, with userActionType into JSON.
     */
    override fun getUserActionFeature(): String? {
        val vehiclePoi = selectedPoi?.let { PoiUtils.toRecommendPoi(it) }
        return HLRecommendUserActionUtil.buildFeatureJsonFromType(
            vehiclePoi,
            userActionType
        )
    }

    /**
     * Failures since the last success; only the first one triggers a re-request.
     */
    private var failedRetries = 0

    /**
     * Delegates unchanged to handleRetryFailure.
     */
    private suspend fun retryAfterFailure(manager: VRecommendSpotManager) = handleRetryFailure(manager)

    private fun handleRetrySuccess(manager: VRecommendSpotManager) {
        manager.failedRetries = 0
    }

    /** One more request for the map center, retryDelay ms after the first failure since the last success. */
    private suspend fun handleRetryFailure(manager: VRecommendSpotManager) {
        // Post-increment: at 0 the request is retried and the counter becomes 1; further failures
        // only count up until handleRetrySuccess resets it to 0.
        if (manager.failedRetries++ > 0) return
        delay(manager.retryDelay)
        // After the delay the re-request is skipped if the map has no center.
        val center = manager.vehicleMap.getCenter()?.toLatLng() ?: return
        if (manager.useHlManager) manager.hlRecommendSpotManager.requestRecommendSpot(center)
        else manager.recommendSpotManager.requestRecommendSport(center)
    }
}
