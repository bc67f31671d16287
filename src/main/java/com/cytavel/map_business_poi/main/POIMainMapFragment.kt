/*
 * Hosts a child VehicleMapFragment with a VehicleAnchor overlay and turns the map position into a
 * selected pickup POI. onActivityCreated wires the map, builds a VehicleGeocodeGD on it and adds
 * the anchor. Once resumed, it picks a start position and calls initRecommendSpot, which observes
 * the geocode's status and POI LiveData. Those observers drive onRecommendStatusChanged and
 * onPoiLoaded, which update the anchor bubble and notify poiListener. showPoi and moveTo write the
 * same LiveData and move the map, while fillAddress and lastPoi carry a caller's address through
 * to the next onPoiLoaded.
 */
package com.cytavel.map_business_poi.main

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
import com.cytavel.mapservice.services.POIMapListener
import com.cytavel.vehiclemap.component.anchor.IVehicleAnchor
import com.cytavel.vehiclemap.component.anchor.VehicleAnchor
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode
import com.cytavel.vehiclemap.component.poi.VehicleGeocodeGD
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.util.MapUtils
import kotlinx.coroutines.delay

/**
 * poi主图Fragment
 */
open class POIMainMapFragment : Fragment(), IPOIMainMap {

    companion object {
        const val DEFAULT_TYPE = 3
    }

    /**
     * Set in onActivityCreated from the child map fragment and null before then, so every use goes
     * through a safe call.
     */
    private var map: IVehicleMap? = null
    /**
     * Created in onActivityCreated and cleared in onDestroy; every geocode call is null-safe, so
     * calls after destroy do nothing.
     */
    private var geocode: IVehicleGeocode? = null
    /**
     * Pair returned by geocode.initRecommendSpot: first is the status stream and second the loaded
     * POI stream, and both are observed with viewLifecycleOwner.
     */
    private var recommendSpotData: Pair<MutableLiveData<IVehicleGeocode.RecommendSpotStatus>, MutableLiveData<VehiclePoi>?>? = null

    /**
     * lateinit and assigned in onActivityCreated, so setBubbleText, setArrowVisible and the
     * observers must not run before that.
     */
    private lateinit var vAnchor: IVehicleAnchor
    private var poiCallback: ((VehiclePoi?) -> Unit)? = null
    private var selectedPoi: VehiclePoi? = null
    /**
     * Last status handled by onRecommendStatusChanged, kept so that repeated identical values are
     * dropped.
     */
    private var recommendStatus: IVehicleGeocode.RecommendSpotStatus? = null
    /**
     * When true, the next onPoiLoaded copies shortAddr and longAddr from lastPoi onto the loaded
     * POI and then clears the flag.
     */
    private var fillAddress: Boolean = false
    private var lastPoi: VehiclePoi? = null
    /**
     * True from onActivityCreated until the first onPoiLoaded; while true, the map-moving bubble
     * shows the loading-address text instead of the move-near-road hint.
     */
    private var moveNearRoad: Boolean = false
    private var type: Int? = DEFAULT_TYPE

    private val platformCityMonitor by lazy { PlatformCityMonitor(this) }

    /**
     * Key passed to VehicleLocSync.getSharedPoi to look up a POI shared for this business.
     */
    private val bizName = "biz_hitch"

    private var mapFragment: VehicleMapFragment? = null

    private var poiListener: POIMapListener? = null

    /**
     * 获取推荐点位数据
     */
    private suspend fun initRecommendSpot(currLatLng: VehicleLatLng? = null) {
        // Copied into a local so it can be smart-cast after the null check.
        val geocode = this.geocode
        if (geocode == null) {
            recommendSpotData = null
            return
        }

        // With no position given, it waits on map.awaitLocation; if that yields null,
        // geocode.initRecommendSpot receives null.
        var latLng = currLatLng
        if (latLng == null) {
            val location = map?.awaitLocation()
            if (location != null) {
                latLng = VehicleLatLng(location.latitude, location.longitude)
            }
        }

        recommendSpotData = geocode.initRecommendSpot(latLng)
        // Both observers are tied to the view lifecycle, so they stop delivering once the view is
        // destroyed.
        recommendSpotData?.first?.observe(viewLifecycleOwner) {
            onRecommendStatusChanged(it)
        }
        recommendSpotData?.second?.observe(viewLifecycleOwner) {
            onPoiLoaded(it)
        }
    }


    private fun onBubbleClick(anchor: View) {
        // Passes the POI last set by onPoiLoaded, which may be null.
        poiCallback?.invoke(selectedPoi)
        getRecommendSpotStatus()?.value?.ordinal
    }

    private fun onRecommendStatusChanged(status: IVehicleGeocode.RecommendSpotStatus?) {
        // A status equal to the previous one, including null after null, returns without touching
        // the anchor.
        if (recommendStatus == status) return
        recommendStatus = status
        when (status) {
            // Only shows the hint and starts the camera move; the loading indicator is left as it
            // is.
            IVehicleGeocode.RecommendSpotStatus.STATUS_MAP_MOVING -> {
                vAnchor.showBubble(getMoveNearRoadHint())
                poiListener?.onCameraMoveStart()
            }
            // Loading starts the indicator, and any other status, including null, stops it.
            IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING -> {
                vAnchor.startLoading()
            }
            else -> vAnchor.stopLoading()
        }
    }

    private fun onPoiLoaded(poi: VehiclePoi?) {
        // The first loaded POI ends the initial phase, so later map moves show the move-near-road
        // hint.
        moveNearRoad = false
        if (fillAddress) {
            // Runs once per flag set; if lastPoi or its fields are null, the addresses become
            // empty strings.
            poi?.shortAddr = lastPoi?.shortAddr ?: ""
            poi?.longAddr = lastPoi?.longAddr ?: ""
            fillAddress = false
        }
        selectedPoi = poi

        // Called at once with the raw POI and again inside the resumed block when an address
        // exists, so the listener can receive the same POI twice.
        poiListener?.onPoiClick(poi?.toPoiEntity())

        // Anchor updates wait until the fragment is resumed.
        lifecycleScope.launchWhenResumed {
            vAnchor.setVehiclePoi(poi)
            // A null POI also takes this branch, which shows the load-failed text and ends the
            // camera move.
            if (poi?.shortAddr == null) {
                vAnchor.showBubble(getString(R.string.map_load_poi_failed), null)
                poiListener?.onCameraMoveEnd()
            } else {
                // Recommended POIs get the nice-oncar-point subtext, and others get none.
                vAnchor.showBubble(poi.shortAddr, if (poi.recommend) getNiceOncarPoint() else null)
                poiListener?.onPoiClick(poi.toPoiEntity())
            }
        }
    }

    override suspend fun updateMapVisibility(visible: Boolean) {
        map?.moveToHere(visible)
    }

    fun setPoiListener(listener: POIMapListener) {
        poiListener = listener
    }

    /**
     * 将地图中心点移动到指定位置
     */
    override fun moveToLocation(latLng: VehicleLatLng) {
        map?.moveTo(latLng)
    }

    /**
     * 展示指定的POI数据
     */
    override fun showPoi(poi: VehiclePoi) {
        // fillAddress and lastPoi are set before the selected POI is written, so a load triggered
        // by that write can copy poi's addresses.
        this@POIMainMapFragment.geocode?.getRecommendSpotStatus()?.value =
            IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
        showPoiLayer()
        fillAddress = true
        lastPoi = poi
        map?.moveTo(VehicleLatLng(poi.lat, poi.lon), false)
        this@POIMainMapFragment.geocode?.getSelectedPoi()?.value = poi
    }

    /**
     * 根据POI移动地图位置
     */
    override fun moveTo(poi: VehiclePoi, clearAddress: Boolean) {
        mapFragment?.triggerMapUpdate()
        if (clearAddress) {
            this@POIMainMapFragment.geocode?.getRecommendSpotStatus()?.value =
                IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
            val currCenter = map?.getCenter()
            // A null map centre counts as infinitely far, which forces the move branch; for
            // example, a centre equal to the POI gives 0, so the map is not moved and the address
            // is kept.
            val moveDistance = if (currCenter != null) MapUtils.calculateDistance(currCenter, VehicleLatLng(poi.lat, poi.lon)) else Float.MAX_VALUE
            // 如果移动距离不超过1，认为推荐点没有变化
            if (moveDistance <= 1) {
                fillAddress = true
                lastPoi = poi
                this@POIMainMapFragment.geocode?.getSelectedPoi()?.value = poi
            } else {
                // For a far move, fillAddress is cleared, so the next onPoiLoaded keeps whatever
                // address it receives.
                this@POIMainMapFragment.geocode?.setSelectedPoi(poi)
                fillAddress = false
                map?.moveTo(VehicleLatLng(poi.lat, poi.lon), false)
            }
        } else {
            // Without clearAddress, this behaves exactly like showPoi.
            showPoi(poi)
        }
    }

    fun setBubbleText(content: String = "", subContent: String?) {
        vAnchor.showBubble(content, subContent)
    }

    /**
     * 设置poi变化回调
     */
    override fun setPoiSelectListener(callback: ((VehiclePoi?) -> Unit)) {
        this@POIMainMapFragment.poiCallback = callback
    }

    fun setArrowVisible(show: Boolean) {
        vAnchor.setArrowVisible(show)
    }

    override fun hidePoiLayer() {
        // Deferred until resumed and called with moveToHere's default argument.
        lifecycleScope.launchWhenResumed {
            map?.moveToHere()
        }
    }

    override fun showPoiLayer() {
        geocode?.requestRecommendSpot()
    }

    /**
     * 获取逆地址状态liveData
     */
    override fun getRecommendSpotStatus(): MutableLiveData<IVehicleGeocode.RecommendSpotStatus>? {
        // Returns null once onDestroy has cleared geocode.
        return geocode?.getRecommendSpotStatus()
    }

    override fun getSelectedPoi(): MutableLiveData<VehiclePoi>? {
        return geocode?.getSelectedPoi()
    }

    override fun dismiss() {
        mapFragment?.openMapLocationFollow()
    }


    fun startGeocode() {
        geocode?.locate()
    }

    fun stopGeocode() {
        geocode?.cancelRecommend()
    }

    open fun onEmptyHook() {

    }

    private fun getLoadOncarAddr(): String {
        return getString(R.string.map_load_oncar_addr)
    }

    private fun getNiceOncarPoint(): String {
        return getString(R.string.map_nice_oncar_point)
    }

    private fun getMoveNearRoadHint(): String {
        return if (moveNearRoad) {
            getLoadOncarAddr()
        } else getString(R.string.map_move_near_road)
    }

    /*** IVehicleGeocode ***/
    override fun getVehicleGeocode(): IVehicleGeocode? {
        return geocode
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts in the loading-address phase until the first POI arrives.
        moveNearRoad = true

        // The cast throws if fragMap is missing or is not a VehicleMapFragment.
        mapFragment = childFragmentManager.findFragmentById(R.id.fragMap) as VehicleMapFragment
        val bundle = Bundle()
        bundle.putInt("vehicle_map_type", 1)
        bundle.putInt("key_map_business", 1)
        mapFragment?.arguments = bundle

        map = mapFragment?.vehicleMap
        // Hard cast: the map must be a VehicleMapGD, or this throws.
        geocode = VehicleGeocodeGD(this@POIMainMapFragment, map as VehicleMapGD)
        vAnchor = VehicleAnchor(requireContext())
        (view?.findViewById<FrameLayout>(R.id.flAnchor) as FrameLayout).let {
            it.addView(vAnchor as View)
        }
        vAnchor.setArrowVisible(false)
        vAnchor.showBubble(getLoadOncarAddr())
        vAnchor.getBubbleContainer()?.setOnClickListener {
            onBubbleClick(it)
        }
        lifecycleScope.launchWhenResumed {
            var currLatLng: VehicleLatLng? = null
            val poi = VehicleLocSync.getSharedPoi(bizName)
            // Start position priority: a shared POI, then the local city when new POI is enabled,
            // else the device location after updateMapVisibility(false).
            when {
                poi != null -> {
                    currLatLng = VehicleLatLng(poi.lat, poi.lon)
                    showPoi(poi)
                }
                platformCityMonitor.isNewPoiEnabled() -> {
                    platformCityMonitor.getLocalCityInfo()?.let {
                        // Null or unparsable coordinates become 0.0; if getLocalCityInfo returns
                        // null, currLatLng stays null.
                        currLatLng = VehicleLatLng(it.latitude?.toDoubleOrNull() ?: 0.0, it.longitude?.toDoubleOrNull() ?: 0.0)
                        moveToLocation(currLatLng!!)
                    }
                }
                else -> {
                    updateMapVisibility(false)
                    val location =  map?.awaitLocation()
                    if (location != null) {
                        currLatLng = VehicleLatLng(location.latitude, location.longitude)
                    }
                }
            }
            delay(50)
            // currLatLng may still be null here, in which case initRecommendSpot falls back to
            // awaiting a location.
            initRecommendSpot(currLatLng)
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_poi_map, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pauses recommending and then drops geocode, so later public calls become no-ops.
        geocode?.pauseRecommend()
        geocode = null
    }
}
