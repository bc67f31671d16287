/*
 * Hosts a child VehicleMapFragment and layers recommended pickup-spot handling on top of its map,
 * exposed through IPlatformMap. onActivityCreated finds the child map, observes its LiveData and
 * creates either a VRecommendSpotManager or an HLIVehicleGeocode helper. Once resumed, it chooses
 * a starting position and calls initialized, which observes the helper's status and POI LiveData.
 * Those observers rewrite the raw statuses, forward them to observerPair, move the camera and
 * drive the anchor loading animation. The timing fields are shared between the status observer and
 * onAttachStat, which report first-load and later hot-spot timings through RecommendUbt;
 * setResetFlags records whether the current load came from a map move, a POI selection or a
 * relocation.
 */
package com.cytavel.mapcommon.map

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.model.CustomMapStyleOptions
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.util.MapABUtil as MapCommonABUtil
import com.cytavel.recommend.model.IRecommendLatLng
import com.cytavel.recommend.model.IRecommendPoi
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.router.HelloRouter
import com.cytavel.recommend.model.RecommendUserActionType
import com.cytavel.recommend.recommend.HLIVehicleGeocode
import com.cytavel.recommend.recommend.HLRecommendSpotManagerGD
import com.cytavel.mapcommon.util.MapABUtil
import com.cytavel.recommend.utils.RecommendUbt
import com.cytavel.user.service.services.localcity.ILocalCityInfoService
import com.cytavel.user.service.services.localcity.model.LocalCityInfo
import com.cytavel.vehiclemap.component.anchor.IVehicleAnchor
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.OnMapStyleConfigListener
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.poi.PoiUtils
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.recommend.IVRecommendSpotManager
import com.cytavel.vehiclemap.component.recommend.VRecommendSpotManager
import com.cytavel.vehiclemap.util.MapUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlatformMapFragment : Fragment(), IPlatformMap {

    companion object {
        /**
         * Argument key whose Parcelable value is handed to VRecommendSpotManager as its config.
         */
        const val MAP_CONFIG_KEY = "key_map_config"
        const val MODE_1 = 1
        const val MODE_2 = 2
        const val MODE_3 = 3
        const val MODE_4 = 4
        const val MODE_5 = 5
    }

    val logTag = "PlatformMapFragment"
    private var mapFragment: VehicleMapFragment? = null
    private var spotManager: IVRecommendSpotManager? = null
    internal var statObserver: Observer<IVRecommendSpotManager.AttachRecommendSpotStat>? = null
    /**
     * While true, the POI observer turns the next recommended POI into selectedPoi, and a
     * LOAD_FAIL status still moves the camera to the recommended POI.
     */
    private var pendingSelectedMove = false
    /**
     * Passed as the first argument of every RecommendUbt report; defaults to 5 until setUbtSource
     * changes it.
     */
    private var selectedType: Int = 5
    private var createTime = 0L
    /**
     * Baseline for load durations: moved forward by paused time in onResume, and reset when an
     * attach starts (stat 1) before the first load has been reported.
     */
    internal var startTime = 0L
    /**
     * Zero means no usable location time, in which case the first-load timing report is skipped or
     * postponed.
     */
    private var firstLocationTime = 0L
    private var firstLocationRecorded = false
    private var locationDelay = 0L
    private var endTime = 0L
    /**
     * False until the first load timing has been reported; after that, finished loads are reported
     * as hot-spot events instead.
     */
    private var isFirstLoadFlag = false
    private var pauseTime = 0L
    private var resumeTime = 0L
    internal var selectedPoi: VehiclePoi? = null
    /**
     * Status and POI LiveData returned by initRecommendSpot; initialized observes both.
     */
    private var liveDataPair: Pair<MutableLiveData<HLIVehicleGeocode.RecommendSpotStatus>, MutableLiveData<IRecommendPoi?>>? = null
    /**
     * External observers that receive the statuses and POIs after this class has rewritten them,
     * not the raw values.
     */
    private var observerPair: Pair<Observer<HLIVehicleGeocode.RecommendSpotStatus>, Observer<IRecommendPoi?>>? = null
    internal var recommendGeocode: HLIVehicleGeocode? = null
    private var abTestEnabled = false
    private var abRecommendFlag = false
    private var abSelectPoiFlag = false
    /**
     * Set when LOAD_TIMEOUT arrives so that the next LOAD_FAIL is reported outward as GET_SUCCESS.
     */
    private var sendSuccessPending = false
    internal var vehicleMap: IVehicleMap? = null
    /**
     * Last status processed by the status observer; a repeat of the same status is
     * short-circuited.
     */
    private var recommendStatus: HLIVehicleGeocode.RecommendSpotStatus? = null
    private var abLocationFlag = false
    /**
     * poiSelectedFlag, mapMovedFlag and relocatedFlag are always written together by setResetFlags
     * and read to choose the hot-spot report source.
     */
    private var poiSelectedFlag = false
    private var mapMovedFlag = false
    private var relocatedFlag = false
    /**
     * Chooses between the HLIVehicleGeocode path (true) and the VRecommendSpotManager path
     * (false), and gates all camera moves.
     */
    private var interactive = true
    /**
     * Set in onPause and checked by the resume block in onActivityCreated to decide whether to
     * compare the platform city with the located city.
     */
    private var paused = false

    fun getMapDelegate(): VehicleMapFragment? = mapFragment

    fun getSpotManager(): IVRecommendSpotManager? = spotManager

    fun getStatObserver(): Observer<IVRecommendSpotManager.AttachRecommendSpotStat>? = statObserver

    fun setStatObserver(observer: Observer<IVRecommendSpotManager.AttachRecommendSpotStat>?) {
        statObserver = observer
    }

    fun getLiveDataPair() = liveDataPair

    fun getObserverPair() = observerPair

    fun setObserverPair(pair: Pair<Observer<HLIVehicleGeocode.RecommendSpotStatus>, Observer<IRecommendPoi?>>?) {
        observerPair = pair
    }

    /**
     * Each of these recommend setters forwards to spotManager and does nothing while it is null.
     */
    override fun setRecommendType(config: Int) {
        spotManager?.setSpotCount(config)
    }

    /**
     * The same delay is applied to both the spot manager and the geocode helper, so whichever one
     * exists picks it up.
     */
    override fun setRecommendDelay(relocateDelay: Long) {
        spotManager?.setRequestDelay(relocateDelay)
        recommendGeocode?.setScheduleDelay(relocateDelay)
    }

    fun setMapFragment(fragment: VehicleMapFragment?) {
        mapFragment = fragment
    }

    fun setMapStyleConfigListener(mapStyleConfigListener: OnMapStyleConfigListener) {
        vehicleMap?.setOnMapStyleConfigListener(mapStyleConfigListener)
    }

    override fun pauseRecommend() {
        spotManager?.hideSpots()
    }

    override fun resumeRecommend() {
        spotManager?.showSpots()
    }

    override fun getAttachStatLiveData(): MutableLiveData<IVRecommendSpotManager.AttachRecommendSpotStat>? {
        return spotManager?.attachStatLiveData
    }

    fun getRecommendStatusLiveData(): MutableLiveData<HLIVehicleGeocode.RecommendSpotStatus>? {
        return recommendGeocode?.getSpotStatus()
    }

    fun getRecommendPoiLiveData(): MutableLiveData<IRecommendPoi?>? {
        return recommendGeocode?.getPoiLiveData()
    }

    fun getMapTouchEvents(): MutableLiveData<MotionEvent>? {
        return vehicleMap?.getTouchEventLiveData()
    }

    fun getCameraDataLiveData(): MutableLiveData<IVehicleMap.MapCameraData>? {
        return vehicleMap?.getCameraDataLiveData()
    }

    /**
     * Creates the geocode helper lazily, and only once: it needs interactive mode, no helper yet
     * and a vehicleMap that is a VehicleMapGD. Calls made before vehicleMap is set do nothing, so
     * a later call can still create it.
     */
    fun initGeocode(pLocation: VehicleLatLng?) {
        if (interactive && recommendGeocode == null) {
            val map = vehicleMap
            if (map != null) {
                recommendGeocode = HLRecommendSpotManagerGD(this, (map as VehicleMapGD).getMap(), 6)
            }
        }
    }

    /**
     * Waits until resumed, attaches the spot manager to the POI and, in interactive mode, moves
     * the camera. The delegate is notified even when vehiclePoi is null.
     */
    override fun moveToPoi(vehiclePoi: VehiclePoi?, isForceAttachOnce: Boolean) {
        lifecycleScope.launchWhenResumed {
            if (vehiclePoi != null) spotManager?.moveToPoi(vehiclePoi, isForceAttachOnce)
            if (vehiclePoi != null && interactive) {
                vehicleMap?.moveTo(vehiclePoi.getVehicleLatLng())
            }
            getMapDelegate()?.onMoveToPoi()
        }
    }

    /**
     * Unlike the overload above, this selects the POI on the spot manager instead of attaching to
     * it, and does not notify the delegate.
     */
    override fun moveToPoi(vehiclePoi: VehiclePoi?) {
        lifecycleScope.launchWhenResumed {
            if (vehiclePoi != null) spotManager?.selectPoi(vehiclePoi)
            if (vehiclePoi != null && interactive) {
                vehicleMap?.moveTo(vehiclePoi.getVehicleLatLng())
            }
        }
    }

    /**
     * Marks the next load as a POI selection, then picks one of three camera paths. Interactive
     * mode injects a finished result into the geocode LiveData. With abSelectPoiFlag it uses
     * moveCamera2Pold. Otherwise it just moves the camera.
     */
    fun moveToSelectedPoi(vehiclePoi: VehiclePoi?, isForceAttachOnce: Boolean) {
        lifecycleScope.launchWhenResumed {
            setResetFlags(false, true)
            if (vehiclePoi != null) spotManager?.moveToPoi(vehiclePoi, isForceAttachOnce)
            if (interactive) {
                pendingSelectedMove = true
                moveCamera2PosInternal(vehiclePoi, isForceAttachOnce)
            } else if (abSelectPoiFlag) {
                moveCamera2Pold(vehiclePoi, isForceAttachOnce)
            } else {
                vehiclePoi?.getVehicleLatLng()?.let { vehicleMap?.moveTo(it) }
            }
        }
        // Runs immediately, outside launchWhenResumed, so the delegate can be told about the move
        // before the launched block has run.
        mapFragment?.onMoveToPoi()
    }

    fun setLiveDataPair(third: Pair<MutableLiveData<HLIVehicleGeocode.RecommendSpotStatus>, MutableLiveData<IRecommendPoi?>>?) {
        liveDataPair = third
    }

    /**
     * 设置推荐上车点的配置
     */
    override fun setRecommendConfig(config: IVRecommendSpotManager.Config) {
        spotManager?.applyConfig(config)
    }

    /**
     * 获取地图
     */
    override fun getMapFragment(): IVehicleMap? {
        return mapFragment?.vehicleMap
    }

    override fun setRecommendDistance(distance: Int) {
        spotManager?.setSelectedIndex(distance)
    }

    fun setUbtSource(type: Int) {
        selectedType = type
    }

    /**
     * 移动地图到指定坐标
     */
    override fun moveTo(vehicleLatLng: VehicleLatLng?) {
        // The spot manager is told about the location even when non-interactive mode blocks the
        // camera move.
        lifecycleScope.launchWhenResumed {
            vehicleLatLng?.let { spotManager?.onLocationChanged(it) }
            vehicleLatLng?.let { if (interactive) vehicleMap?.moveTo(it) }
        }
    }

    /**
     * Order matters here: the spot manager is initialized first, then initGeocode makes sure the
     * helper exists, and the resumed block starts the recommendation. If no helper exists, the
     * block returns before any observer is registered.
     */
    override fun initialized(latLng: VehicleLatLng?) {
        spotManager?.initialized(latLng)
        initGeocode(latLng)
        lifecycleScope.launchWhenResumed {
            val geocode = recommendGeocode ?: return@launchWhenResumed
            // With the A/B feature on and a known position, the position is used directly without
            // waiting for a map location.
            if (abTestEnabled && latLng != null) {
                setLiveDataPair(recommendGeocode?.initRecommendSpot(RecommendLatLng(latLng.lat, latLng.lng)))
            } else {
                setLiveDataPair(recommendGeocode?.let { current ->
                    // without a given position, fall back to the map's current location
                    val location: IRecommendLatLng? = latLng?.let { RecommendLatLng(it.lat, it.lng) }
                        ?: vehicleMap?.awaitLocation()?.let { RecommendLatLng(it.latitude, it.longitude) }
                    current.initRecommendSpot(location)
                })
            }
            // The status observer compares each status with recommendStatus, updates the timing
            // reports, and decides what to forward to observerPair.
            getLiveDataPair()?.first?.observe(viewLifecycleOwner) {
                Log.d(logTag, "recommendSpot:----->${it.name}")
                // A repeated status is otherwise ignored; only IDLE and ZOOMED still stop the
                // anchor animation.
                if (recommendStatus == it) {
                    if (it == HLIVehicleGeocode.RecommendSpotStatus.STATUS_IDLE || it == HLIVehicleGeocode.RecommendSpotStatus.STATUS_ZOOMED) {
                        anchor?.stopLoading()
                    }
                    return@observe
                }
                recommendStatus = it
                when (it) {
                    HLIVehicleGeocode.RecommendSpotStatus.STATUS_IDLE -> {
                        anchor?.stopLoading()
                        return@observe
                    }

                    HLIVehicleGeocode.RecommendSpotStatus.STATUS_MAP_MOVING -> {
                        // A map move that starts while a spot is available is treated as a new
                        // hot-spot load: the flags mark it as a map move and the attach timer
                        // starts.
                        if (recommendGeocode?.isSpotAvailable() == true) {
                            setResetFlags(true)
                            attachStartTime = System.currentTimeMillis()
                        }
                    }

                    HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS,
                    HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_FAIL -> {
                        // The first finished request reports the timings. For example, createTime
                        // 1000, firstLocationTime 1300, startTime 1100 and endTime 2500 give a
                        // total of 1500, a location offset of 300 and a load time of 1400.
                        // loadType is 1 on success and 2 on failure.
                        if (!isFirstLoadFlag) {
                            endTime = System.currentTimeMillis()
                            if (firstLocationTime != 0L && endTime != 0L) {
                                RecommendUbt.reportRecommendTiming((endTime - createTime).toInt(),
                                    selectedType,
                                    (firstLocationTime - createTime).toInt(),
                                    firstLocationTime,
                                    endTime,
                                    createTime,
                                    (endTime - startTime).toInt(),
                                    locationDelay.toInt())
                                val loadType = if (it == HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS) 1 else 2
                                RecommendUbt.reportRecommendLoad(selectedType, firstLocationTime, endTime, startTime, (endTime - startTime).toInt(), locationDelay.toInt(), loadType)
                            }
                            isFirstLoadFlag = true
                        } else if (attachStartTime != 0L && attachStartTime != lastReportTime) {
                            val endLoadTime = System.currentTimeMillis()
                            val reportType = if (it == HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS) 1 else 2
                            val source = if (poiSelectedFlag) 1 else if (relocatedFlag) 3 else 2
                            RecommendUbt.reportHotSpot(selectedType, source, attachStartTime, endLoadTime, reportType)
                            lastReportTime = attachStartTime
                            setResetFlags()
                            pendingSelectedMove = false
                        }
                    }

                    else -> {

                    }
                }
                // Once a spot is available, any status other than LOADING ends the anchor
                // animation.
                if (geocode.isSpotAvailable() && it != HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING) {
                    anchor?.stopLoading()
                }
                // LOAD_FAIL is never forwarded as is: it goes out as GET_SUCCESS, and the camera
                // only moves to the recommended POI when a selected move or a relocation is
                // pending.
                if (it == HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL) {
                    // This branch follows a timeout, where REQUEST_FAIL was already sent out; it
                    // clears the pending flag and follows with GET_SUCCESS.
                    if (sendSuccessPending) {
                        Log.d(logTag, "recommendSpot: TIMEOUT-----> send success")
                        sendSuccessPending = false
                        recommendStatus = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS
                        observerPair?.first?.onChanged(recommendStatus)

                        if (!pendingSelectedMove && !relocatedFlag) {
                            return@observe
                        }

                    } else {
                        Log.d(logTag, "recommendSpot: NO TIMEOUT-----> send success:${it.name},oldStatus,${recommendStatus?.name}")
                        if (geocode.isSpotAvailable()) {
                            refreshAnchorLoading()
                        }

                        // Because of the ||, GET_SUCCESS is forwarded unless both a selected move
                        // and a relocation are pending.
                        if (!pendingSelectedMove || !relocatedFlag) {
                            recommendStatus = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS
                            observerPair?.first?.onChanged(recommendStatus)
                        }

                        if (!pendingSelectedMove && !relocatedFlag) return@observe
                    }
                    // If there is no recommended POI or no map, it returns and the camera stays
                    // where it is.
                    val poi = getRecommendPoiLiveData()?.value ?: return@observe
                    val target = VehicleLatLng(poi.lat, poi.lon)
                    val vMap = vehicleMap ?: return@observe
                    vMap.moveTo(target)
                } else {
                    // Any other status is forwarded unchanged. A timeout also arms
                    // sendSuccessPending and forwards REQUEST_FAIL right after it.
                    observerPair?.first?.onChanged(it)
                    if (it == HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_TIMEOUT) {
                        Log.d(logTag, "recommendSpot: TIMEOUT----->")
                        sendSuccessPending = true
                        recommendStatus = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_FAIL
                        observerPair?.first?.onChanged(recommendStatus)
                    }
                }
            }
            // Every POI is forwarded. When the last status is one of the four settled states, a
            // pending selected move captures the POI as selectedPoi, GET_SUCCESS is forwarded
            // again and the anchor animation is reset.
            getLiveDataPair()?.second?.observe(viewLifecycleOwner) {
                Log.d(logTag, "hlRecommendSpotManager:----->second changed${recommendStatus?.name}, poi:${it?.shortAddr}")
                observerPair?.second?.onChanged(it)
                if (recommendStatus == HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL ||
                    recommendStatus == HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS ||
                    recommendStatus == HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS ||
                    recommendStatus == HLIVehicleGeocode.RecommendSpotStatus.STATUS_MAP_MOVED
                ) {
                    if (pendingSelectedMove) {
                        selectedPoi = PoiUtils.toVehiclePoi(it)
                        pendingSelectedMove = false
                    }
                    observerPair?.first?.onChanged(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS)
                    refreshAnchorLoading()
                }
            }
        }
    }

    override fun onPoiDeselected(poi: VehiclePoi?) {
    }

    /**
     * Looked up from the view on each access, so it is null before onCreateView and after the view
     * is destroyed; callers use ?. for that reason.
     */
    override val anchor: IVehicleAnchor? get() = this.view?.findViewById<View>(R.id.mapAnchor) as IVehicleAnchor?

    override suspend fun moveToHereNoAnima() {
        // The two moveToHere variants differ in calling fetchSpots or refreshSpots and in passing
        // false, presumably to skip animation, to the map.
        spotManager?.fetchSpots()
        if (interactive)
            vehicleMap?.moveToHere(false)
    }

    override suspend fun moveToHere() {
        spotManager?.refreshSpots()
        if (interactive)
            vehicleMap?.moveToHere()
    }

    /**
     * Clears any selection and marks the next load as a relocation. Unless interactive mode and
     * both A/B flags are on, it falls back to moveToHere. Otherwise it waits for a map location
     * and sets it as the geocode center, and does nothing if no location comes back.
     */
    suspend fun relocate() {
        setResetFlags(isLocation = true)
        pendingSelectedMove = false
        selectedPoi = null
        if (interactive) recommendGeocode?.setUserActionType(RecommendUserActionType.LOCATION)
        if (!interactive || !abRecommendFlag || !abLocationFlag) {
            moveToHere(); return
        }
        val awaitLocation = vehicleMap?.awaitLocation() ?: return
        recommendGeocode?.setCenterLatLng(RecommendLatLng(awaitLocation.latitude, awaitLocation.longitude))
    }

    /**
     * Overwrites all three flags at once, so a call with no arguments clears them after a hot-spot
     * report.
     */
    internal fun setResetFlags(isMapMoved: Boolean = false, isPoiSelected: Boolean = false, isLocation: Boolean = false) {
        mapMovedFlag = isMapMoved
        relocatedFlag = isLocation
        poiSelectedFlag = isPoiSelected
    }

    /**
     * Time the current hot-spot load started; set by attach stat 1 or by a map move while a spot
     * is available.
     */
    private var attachStartTime: Long = 0L

    /**
     * attachStartTime of the last hot-spot report, used to report each load only once.
     */
    private var lastReportTime: Long = 0L

    private val resumedLiveData = MutableLiveData<Boolean>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The child map fragment is looked up by its tag; everything below depends on it and on
        // its vehicleMap.
        mapFragment = childFragmentManager.findFragmentByTag("vehicleMapFragment") as VehicleMapFragment
        createTime = System.currentTimeMillis()
        // A startTime that was already set is kept, so only the first creation sets the baseline.
        if (startTime == 0L) {
            startTime = createTime
        }

        Log.d(logTag, "PlatformMap Creat Time:----->$createTime")
        mapFragment?.let { fragment ->
            val vMap = fragment.vehicleMap
            vehicleMap = vMap as? VehicleMapGD
            fragment.mapView?.map?.setCustomMapStyle(
                CustomMapStyleOptions().setStyleId("YOUR_MAP_STYLE_ID").setEnable(true)
            )
            // Movement and gesture events are passed to handlers that wait until the fragment is
            // resumed.
            fragment.vehicleMap.getMovingLiveData().observe(viewLifecycleOwner) { onVisibleChanged() }
            fragment.vehicleMap.getGestureLiveData().observe(viewLifecycleOwner) { onMapFlagChanged(it) }

            vehicleMap = fragment.vehicleMap as? VehicleMapGD
            vehicleMap?.let { gdMap ->
                gdMap.getLocationLiveData().observe(viewLifecycleOwner) {
                    onMapLocationChanged()
                }
                // A spot manager is only built in non-interactive mode; in interactive mode
                // recommendations come from the geocode helper created just below.
                spotManager = if (!interactive) {
                    VRecommendSpotManager(this, gdMap, arguments?.getParcelable(MAP_CONFIG_KEY))
                } else {
                    null
                }
                spotManager?.attachStatLiveData?.observe(viewLifecycleOwner) {
                    onAttachStat(it)
                }
                // Creating the helper here means it already exists when the resumed block below
                // calls initialized.
                initGeocode(null)
            }
        }

        lifecycleScope.launchWhenResumed {
            // After a pause, if the platform city differs from the located city code, the map
            // recentres on the city. A zero latitude or longitude counts as missing and becomes
            // null, so moveTo does nothing and initialized falls back to the map location.
            if (paused) {
                val city = getPlatformCityInfo()
                if (city != null) {
                    val selectedCityCode = LocationManager.getInstance().cityCode
                    if (!TextUtils.isEmpty(selectedCityCode) && city.cityCode != selectedCityCode) {
                        val latLng = VehicleLatLng(city.latitude?.toDoubleOrNull() ?: 0.0, city.longitude?.toDoubleOrNull() ?: 0.0)
                            .takeIf { it.lat != 0.0 && it.lng != 0.0 }
                        moveTo(latLng)
                        initialized(latLng)
                        return@launchWhenResumed
                    }
                }
            }
            // With the A/B feature on, the cached location is used at once and counted as the
            // first location with zero delay. Otherwise the map recentres itself and initialized
            // waits for its location.
            if (abTestEnabled && LocationManager.getInstance().currentAMapLocation != null) {
                val amapLocation = LocationManager.getInstance().currentAMapLocation
                if (amapLocation != null) {
                    val pLocation = VehicleLatLng(amapLocation.latitude, amapLocation.longitude)
                        .takeIf { it.lat != 0.0 && it.lng != 0.0 }
                    locationDelay = 0L
                    firstLocationTime = System.currentTimeMillis()
                    moveTo(pLocation)
                    initialized(pLocation)
                }
            } else {
                moveToHereNoAnima()
                initialized(null)
            }
        }

        lifecycleScope.launchWhenResumed {
            // After one second the delegate turns on location follow and is given the spot
            // manager, which may be null.
            delay(1000L)
            getMapDelegate()?.openMapLocationFollow(spotManager)
        }
    }

    // records the time of the first location reported by the map
    private fun onMapLocationChanged() {
        // Only the first call has any effect. Example: startTime 1000 and a first location at 1400
        // give a locationDelay of 400. With the A/B feature on, both values are zeroed here
        // because onActivityCreated sets them from the cached location.
        if (!firstLocationRecorded) {
            firstLocationTime = System.currentTimeMillis()
            if (abTestEnabled) {
                locationDelay = 0L
                firstLocationTime = 0L
            } else {
                locationDelay = firstLocationTime - startTime
            }
            firstLocationRecorded = true
        }
    }

    /**
     * Both handlers defer their work until the fragment is resumed; the resumed handlers are
     * currently empty.
     */
    private fun onVisibleChanged() {
        lifecycleScope.launchWhenResumed {
            onVisibleChangedResumed()
        }
    }

    private fun onVisibleChangedResumed() {

    }

    internal fun onMapFlagChanged(flag: Boolean?) {
        lifecycleScope.launchWhenResumed {
            onMapFlagChangedResumed(flag)
        }
    }

    private fun onMapFlagChangedResumed(flag: Boolean?) {

    }

    /**
     * Stat 1 starts a load. Stats 8 to 11 end it, where 8 counts as success and the rest as
     * failure. Every stat is forwarded to the external stat observer at the end.
     */
    private fun onAttachStat(stat: IVRecommendSpotManager.AttachRecommendSpotStat) {
        Log.d(logTag, " stat:----->${stat.stat}")
        if (stat.stat == 1) {
            attachStartTime = System.currentTimeMillis()
            if (!isFirstLoadFlag) {
                startTime = attachStartTime
            }
        }
        if (stat.stat == 8 || stat.stat == 9 || stat.stat == 10 || stat.stat == 11) {
            if (!isFirstLoadFlag) {
                endTime = System.currentTimeMillis()
                // Parsed as (no location time and A/B off) or no endTime. In that case the clock
                // restarts instead of reporting, and isFirstLoadFlag stays false so a later
                // completion can report.
                if (firstLocationTime == 0L && !abTestEnabled || endTime == 0L) {
                    startTime = System.currentTimeMillis()
                } else {
                    RecommendUbt.reportRecommendTiming((endTime - createTime).toInt(),
                        selectedType,
                        (firstLocationTime - createTime).toInt(),
                        firstLocationTime,
                        endTime,
                        createTime,
                        (endTime - startTime).toInt(),
                        locationDelay.toInt())

                    val loadType = if (stat.stat == 8) 1 else 2
                    RecommendUbt.reportRecommendLoad(selectedType, firstLocationTime, endTime, startTime, (endTime - startTime).toInt(), locationDelay.toInt(), loadType)

                    isFirstLoadFlag = true
                }
            } else if (attachStartTime != 0L && attachStartTime != lastReportTime) {
                val endLoadTime = System.currentTimeMillis()
                val reportType = if (stat.stat == 8) 1 else 2
                // Unlike the status observer, a POI selection only counts as source 1 if the map
                // has not moved since.
                val source = if (poiSelectedFlag && !mapMovedFlag) 1 else if (relocatedFlag) 3 else 2
                RecommendUbt.reportHotSpot(selectedType, source, attachStartTime, endLoadTime, reportType)
                lastReportTime = attachStartTime
                setResetFlags()
            }
        }
        getStatObserver()?.onChanged(stat)
    }

    override fun onAttach(context: Context) {
        initAbLocationFlag()
        initAbRecommendFlag()
        // The A/B flags are read before super.onAttach, so they are set by the time
        // onActivityCreated and the observers use them.
        abTestEnabled = MapCommonABUtil.isFeatureOpen(context)
        abSelectPoiFlag = MapCommonABUtil.getSelectPoiSwitch(context).first
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.platform_map_fragment, container, false)
    }

    override fun onPause() {
        // Recorded so that onResume can exclude the paused time from startTime.
        pauseTime = System.currentTimeMillis()
        super.onPause()
        paused = true
        Log.d(logTag, "onPause:----->$resumeTime")
        if (interactive) {
            anchor?.stopLoading()
        }
    }

    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
        Log.d(logTag, "onResume:----->$resumeTime")
        if (pauseTime != 0L) {
            // Example: a pause at 5000 and a resume at 8000 move startTime forward by 3000.
            // pauseTime is not cleared, so each resume uses the most recent pause.
            startTime += (resumeTime - pauseTime)
        }
        // Any leftover loading animation is stopped on resume, unless a selected POI move is still
        // waiting for its result.
        if (interactive && !pendingSelectedMove) {
            anchor?.stopLoading()
        }
    }

    /**
     * If there is no context, the previous value is kept and returned.
     */
    fun initAbLocationFlag(): Boolean {
        context?.let {
            abLocationFlag = MapABUtil.isParkingHintOpen(it)
        }
        return abLocationFlag
    }

    fun initAbRecommendFlag(): Boolean {
        context?.let {
            abRecommendFlag = MapABUtil.getRecommendSwitch(it).first
        }
        return abRecommendFlag
    }

    fun isInteractive(): Boolean = interactive

    fun reset() = Unit

    private suspend fun getPlatformCityInfo(): LocalCityInfo? {
        // Only the service lookup runs on the IO dispatcher; the city query runs on the caller's
        // dispatcher.
        val service: ILocalCityInfoService? = withContext(Dispatchers.IO) { HelloRouter.getService(ILocalCityInfoService::class.java) }
        return service?.getLocalCityInfo(context)
    }

    /**
     * Used in non-interactive mode when the select-POI A/B switch is on. It launches without
     * waiting for resume, and a null POI does nothing.
     */
    private fun moveCamera2Pold(vehiclePoi: VehiclePoi?, isForceAttachOnce: Boolean) {
        vehiclePoi ?: return
        when (isForceAttachOnce) {
            true -> lifecycleScope.launch {
                setResetFlags(false, true)
                // A newly selected POI that is within 1 of the map center, as measured by
                // MapUtils.calculateDistance, is marked attached (stat 5) in place. A farther one
                // is attached through the spot manager and its detail is shown.
                if (vehiclePoi != selectedPoi) {
                    selectedPoi = vehiclePoi
                    val selected = selectedPoi
                    if (selected != null) {
                        spotManager?.attachStatLiveData?.value?.vehiclePoi = selected
                        val center = getMapFragment()?.getCenter()
                        val distance = if (center != null) MapUtils.calculateDistance(center, VehicleLatLng(vehiclePoi.lat, vehiclePoi.lon)) else Float.MAX_VALUE
                        if (distance <= 1f) {
                            spotManager?.attachStatLiveData?.value?.vehiclePoi = selected
                            spotManager?.attachStatLiveData?.value?.stat = 5

                            // Handler.createAsync needs API 28, so on older devices
                            // postAttachedDone is never posted from this method.
                            if (Build.VERSION.SDK_INT >= 28) {
                                Handler.createAsync(Looper.getMainLooper()).postDelayed((this@PlatformMapFragment::postAttachedDone), 200L)
                            }

                        } else {
                            spotManager?.moveToPoi(vehiclePoi, isForceAttachOnce)
                            spotManager?.showPoiDetail(selected)
                        }
                    }
                    vehicleMap?.moveTo(vehiclePoi.getVehicleLatLng())
                } else {
                    // Selecting the same POI again re-shows its detail and posts the done notice,
                    // without attaching again.
                    spotManager?.showPoiDetail(vehiclePoi)
                    spotManager?.attachStatLiveData?.value?.vehiclePoi = vehiclePoi

                    if (Build.VERSION.SDK_INT >= 28) {
                        Handler.createAsync(Looper.getMainLooper()).postDelayed((this@PlatformMapFragment::postAttachedDone), 200L)
                    }
                    vehicleMap?.moveTo(vehiclePoi.getVehicleLatLng())

                }
                // Both branches end by resetting the anchor animation and marking a selected move
                // as pending.
                refreshAnchorLoading()
                pendingSelectedMove = true
            }

            // Without forced attach, the spot manager attaches the POI and the done notice follows
            // after 300 ms rather than 200 ms.
            false -> lifecycleScope.launch {
                setResetFlags(false, true)
                spotManager?.moveToPoi(vehiclePoi, isForceAttachOnce)
                spotManager?.attachStatLiveData?.value?.vehiclePoi = vehiclePoi
                if (Build.VERSION.SDK_INT >= 28) {
                    Handler.createAsync(Looper.getMainLooper()).postDelayed({ postAttachedDone() }, 300L)
                }
                vehicleMap?.moveTo(vehiclePoi.getVehicleLatLng())
            }
        }
    }

    /**
     * Both branches do the same thing. The helper is reset, the camera moves, then the POI and
     * GET_SUCCESS are written into the helper's own LiveData, so the observers in initialized
     * handle the selection like a finished load. The POI is written before the status, so the POI
     * observer still sees the previous recommendStatus.
     */
    private fun moveCamera2PosInternal(vehiclePoi: VehiclePoi?, isForceAttachOnce: Boolean) {
        if (vehiclePoi == null || !interactive) return
        lifecycleScope.launch {
            if (isForceAttachOnce) {
                recommendGeocode?.reset()
                setResetFlags(false, true)
                moveTo(VehicleLatLng(vehiclePoi.lat, vehiclePoi.lon))
                val recommendPoi = PoiUtils.toRecommendPoi(vehiclePoi)
                if (recommendPoi != null) {
                    getRecommendPoiLiveData()?.value = recommendPoi
                }
                getRecommendStatusLiveData()?.value = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS
            } else {
                recommendGeocode?.reset()
                setResetFlags(false, true)
                moveTo(VehicleLatLng(vehiclePoi.lat, vehiclePoi.lon))
                val recommendPoi = PoiUtils.toRecommendPoi(vehiclePoi)
                if (recommendPoi != null) {
                    getRecommendPoiLiveData()?.value = recommendPoi
                }
                getRecommendStatusLiveData()?.value = HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS
            }
        }
    }

    // briefly starts and stops the anchor loading animation
    internal fun refreshAnchorLoading() {
        anchor?.startLoading()
        anchor?.stopLoading()
    }

    /**
     * Runs a StatResetNotifyRunnable for this fragment directly on the calling thread;
     * moveCamera2Pold posts it to the main looper.
     */
    internal fun postAttachedDone() {
        StatResetNotifyRunnable(this).run()
    }

}
