package com.cytavel.recommend.component

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.pickupspot.RecommendSpotInfo
import com.amap.pickupspot.RecommendSpotManager
import com.amap.pickupspot.RequestRecommendSpotListener
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.recommend.model.IRecommendLatLng
import com.cytavel.recommend.recommend.VehicleRecommendSelfProvider
import com.cytavel.recommend.utils.HLRecommendUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The app's own pickup-spot manager, used in place of the map SDK's: when the camera settles it asks
 * the [VehicleRecommendSelfProvider] for the spots and business areas around the centre, draws them
 * ([HLRecommendSpotModel], [HLAreaModel]) and, with auto attach on, snaps the map to the nearest
 * spot within the attach distance (any distance inside a drawn business area while area adsorb is
 * on), telling the attach callback which spot it took or that none was near.
 */
class HLRecommendSpotManager(
    private val context: Context,
    private val aMap: AMap,
    private val options: HLRecommendSpotOptions
) {

    interface AttachRecommendSpotCallback {
        fun attachedRecommendSpot(info: RecommendSpotInfo?)

        fun attachedRecommendSpotFailed(address: HLReGeoAddress?)
    }

    companion object {
        /** The answer code of a request the provider answered. */
        const val CODE_SUCCESS = 10000
        /** No provider, or the provider gave nothing back. */
        const val CODE_FAILED = -1
    }

    private val scope = MainScope()
    private var requestJob: Job? = null

    private var autoAttach = true
    private var areaAdsorb = true
    private var attachDistance = 150
    private var zoomLevel = 3
    private var useType = 0
    private var selectedArea: String? = null
    private var provider: VehicleRecommendSelfProvider? = null
    private var attachCallback: AttachRecommendSpotCallback? = null
    private var areaListener: RecommendSpotManager.OnAreaChangedListener? = null
    private var requestListener: RequestRecommendSpotListener? = null

    private val spots = ArrayList<HLRecommendSpotModel>()
    private val areas = ArrayList<HLAreaModel>()

    /** The spot the map was last snapped to. */
    private var attached: HLRecommendSpotInfo? = null

    /** Set while the camera moves to an attached spot, so that move asks for no new spots. */
    private var snapping = false
    private var destroyed = false

    private val cameraListener = object : AMap.OnCameraChangeListener {
        override fun onCameraChange(position: CameraPosition?) {
        }

        override fun onCameraChangeFinish(position: CameraPosition?) {
            if (snapping) {
                snapping = false
                return
            }
            requestRecommendSpot(position?.target)
        }
    }

    init {
        aMap.addOnCameraChangeListener(cameraListener)
    }

    fun setAutoAttachEnable(enable: Boolean) {
        autoAttach = enable
    }

    fun setBusinessAreaAdsorbEnable(enable: Boolean) {
        areaAdsorb = enable
    }

    /** Metres within which the map snaps to a spot; [mode] is kept as the SDK's attach mode is. */
    fun setAttachDistance(distance: Int, mode: Int) {
        attachDistance = distance
    }

    fun setZoomLevel(level: Int) {
        zoomLevel = level
    }

    fun setUseType(type: Int) {
        useType = type
    }

    fun setRecommendSpotProvider(provider: VehicleRecommendSelfProvider?) {
        this.provider = provider
    }

    fun setAttachRecommendSpotCallback(callback: AttachRecommendSpotCallback?) {
        attachCallback = callback
    }

    fun setOnAreaChangedListener(listener: RecommendSpotManager.OnAreaChangedListener?) {
        areaListener = listener
    }

    fun setRequestRecommendSpotListener(listener: RequestRecommendSpotListener?) {
        requestListener = listener
    }

    fun selectArea(areaId: String?) {
        selectedArea = areaId
    }

    /** A location fix: with auto attach on and locating possible, the spots around it are asked for. */
    fun setLocation(latLng: IRecommendLatLng) {
        if (autoAttach && HLRecommendUtil.isLocateAvailable()) {
            requestRecommendSpot(latLng.toALatLng())
        }
    }

    /** True while a spot request is still running, so a new location need not start another. */
    fun shouldSkipLocation(): Boolean = requestJob?.isActive == true

    /** Forgets the attached spot and the drawn spots; the next settled camera asks again. */
    fun refreshRecommendSpot() {
        requestJob?.cancel()
        attached = null
        clearSpots()
    }

    fun requestRecommendSpot(center: LatLng?) {
        if (destroyed || center == null) {
            return
        }
        requestJob?.cancel()
        val source = provider
        if (source == null) {
            requestListener?.onRequestRecommendSpot(CODE_FAILED, "no recommend spot provider")
            attach(center)
            return
        }
        requestJob = scope.launch {
            val result = source.getRecommendSpotAndArea(center)
            if (destroyed) {
                return@launch
            }
            requestListener?.onRequestRecommendSpot(
                if (result != null) CODE_SUCCESS else CODE_FAILED,
                result?.subtitle ?: ""
            )
            showSpots(result?.spotList.orEmpty())
            showAreas(result)
            attach(center)
        }
    }

    private fun showSpots(list: List<HLRecommendSpotInfo>) {
        clearSpots()
        for (info in list) {
            // the model adds its (hidden) marker as it is made
            val model = HLRecommendSpotModel(context, aMap, info, options)
            model.setSpotVisible(true)
            spots.add(model)
        }
    }

    private fun clearSpots() {
        spots.forEach { it.destroy() }
        spots.clear()
    }

    private fun showAreas(result: RecommendSpotResultModel?) {
        areas.forEach { it.remove() }
        areas.clear()
        val aois = listOfNotNull(result?.selectedAoi) + result?.aoiList.orEmpty()
        for (aoi in aois) {
            val area = HLAreaModel(aMap, options, aoi)
            area.setVisible(options.areaVisible)
            areas.add(area)
        }
    }

    /** Snaps to the nearest spot in reach of [center], or reports that none was. */
    private fun attach(center: LatLng) {
        if (!autoAttach) {
            return
        }
        val inArea = areaAdsorb && areas.any { it.containsPoint(center) }
        val nearest = spots.map { it.getSpotInfo() }
            .minByOrNull { AMapUtils.calculateLineDistance(center, it.location.toALatLng()) }
        val distance = nearest?.let { AMapUtils.calculateLineDistance(center, it.location.toALatLng()) }
        if (nearest == null || distance == null || (!inArea && distance > attachDistance)) {
            attachCallback?.attachedRecommendSpotFailed(null)
            return
        }
        attached = nearest
        if (distance > 0f) {
            snapping = true
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(nearest.location.toALatLng()))
        }
        attachCallback?.attachedRecommendSpot(nearest.toGD())
    }

    fun destroy() {
        destroyed = true
        scope.cancel()
        aMap.removeOnCameraChangeListener(cameraListener)
        clearSpots()
        areas.forEach { it.remove() }
        areas.clear()
        attachCallback = null
        areaListener = null
        requestListener = null
    }
}
