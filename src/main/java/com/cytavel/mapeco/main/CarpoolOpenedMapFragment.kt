/*
 * Shows two areas on a vehicle map, each as a polygon with a center marker and a text bubble
 * marker, then zooms to fit both. Callers pass a pair through showAreas, which posts it to the
 * view model's LiveData. The fragment starts observing that LiveData once the map's moving
 * LiveData first emits true, and each new pair then runs refresh. refresh keeps or replaces
 * polygons by area guid, repositions the markers, and fits bounds either at once or at the next
 * true emission. onDestroy removes every map object the fragment created.
 */
package com.cytavel.mapeco.main

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapeco.main.data.AreaInfoModel
import com.cytavel.mapeco.main.data.LatLngModel
import com.cytavel.mapeco.main.vm.CarpoolOpenedMapVm
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.polygon.IVehiclePolygon
import com.cytavel.vehiclemap.component.polygon.VehiclePolygonOptions
import com.cytavel.vehiclemap.util.MapUtils
import com.cytavel.vehiclemap.util.parseLatLngList
import com.cytavel.vehiclemap.util.toAreaString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CarpoolOpenedMapFragment : VehicleMapFragment() {
    /**
     * Holds the running refresh coroutine, so a newer pair cancels an unfinished one.
     */
    private var refreshJob: Job? = null
    /**
     * Lets onReadyChanged attach one area observer, however often the map emits true.
     */
    private var areaObserved = false
    /**
     * A pending one-shot observer that fits bounds on the map's next true emission; refresh drops
     * it so an older pair never zooms.
     */
    private var fitObserver: Observer<Boolean>? = null
    private var padding: IVehicleMap.Padding? = null
    private var markerR: IVehicleMarker? = null
    private var markerL: IVehicleMarker? = null
    private var poiMarkerR: IVehicleMarker? = null
    private var poiMarkerL: IVehicleMarker? = null

    private val mapVm: CarpoolOpenedMapVm by lazy {
        ViewModelProviders.of(this).get(CarpoolOpenedMapVm::class.java)
    }

    /**
     * Polygons on the map, keyed by area guid, so drawArea can keep the ones whose id survives and
     * remove the rest.
     */
    private val polygonMap: HashMap<String, IVehiclePolygon> by lazy {
        HashMap<String, IVehiclePolygon>()
    }

    private fun buildPolygonOptions(model: AreaInfoModel): VehiclePolygonOptions {
        // The parsed list is written back into the model, so each model is parsed once and
        // fitBounds reuses the points.
        if (model.areaLatLngList.isEmpty()) {
            model.areaLatLngList = MapUtils.toAreaString(model.areaInfo).parseLatLngList()
        }
        return VehiclePolygonOptions(model.areaLatLngList, model.areaGuid)
    }

    private suspend fun drawArea(pair: Pair<AreaInfoModel, AreaInfoModel>) {
        // Parsing runs on the Default dispatcher, and the polygon changes below resume on the
        // lifecycle scope's main dispatcher.
        val options = withContext(Dispatchers.Default) {
            listOf(buildPolygonOptions(pair.first), buildPolygonOptions(pair.second))
        }
        val optionsIds = options.map { it.id }
        // 清除不在list中的多边形
        polygonMap.filterKeys { !optionsIds.contains(it) }.forEach {
            // filterKeys returns a new map, so removing from polygonMap while iterating it cannot
            // throw ConcurrentModificationException.
            polygonMap.remove(it.key)!!.remove()
        }
        options.forEach { opt ->
            //不在上一次多边形列表中，新画
            if (!polygonMap.containsKey(opt.id)) {
                // If both areas share a guid, only one polygon is drawn, and a kept id is not
                // redrawn even when its points changed.
                polygonMap[opt.id] = mapDelegate.polygonFactory.addPolygon(opt)
            }
        }
    }

    private fun onReadyChanged(ready: Boolean) {
        if (!ready) return
        // Each true emission calls onBindMap, which is empty here.
        lifecycleScope.launch {
            onBindMap()
        }
        if (!areaObserved) {
            areaObserved = true
            // A new observer receives the latest posted pair, so areas shown before the map first
            // emits true are still drawn.
            mapVm.areaLiveData.observe(this) {
                refresh(it)
            }
        }
    }

    private fun postAreas(areaR: AreaInfoModel, areaL: AreaInfoModel) {
        // postValue hands the pair to the main thread, and if several are posted before it runs,
        // only the last reaches refresh.
        mapVm.areaLiveData.postValue(Pair(areaR, areaL))
    }

    private fun refresh(pair: Pair<AreaInfoModel, AreaInfoModel>) {
        // Cancelling the old job and dropping its pending observer lets only the newest pair draw
        // and zoom.
        refreshJob?.cancel()
        fitObserver?.let { mapDelegate.vehicleMap.getMovingLiveData().removeObserver(it) }
        fitObserver = null
        // launchWhenResumed suspends the block while the fragment is not resumed, so drawing waits
        // until it is.
        refreshJob = lifecycleScope.launchWhenResumed {
            drawArea(pair)
            drawAreaR(pair.first)
            drawAreaL(pair.second)
            // On true the bounds are fitted now; otherwise the observer ignores false values, fits
            // on the first true, then removes itself.
            if (mapDelegate.vehicleMap.getMovingLiveData().value == true)
                fitBounds(pair)
            else {
                val observer = object : Observer<Boolean> {
                    override fun onChanged(value: Boolean) {
                        if (!value) return
                        mapDelegate.vehicleMap.getMovingLiveData().removeObserver(this)
                        fitObserver = null
                        fitBounds(pair)
                    }
                }
                fitObserver = observer
                mapDelegate.vehicleMap.getMovingLiveData().observe(this@CarpoolOpenedMapFragment, observer)
            }
        }

    }

    private fun drawAreaR(model: AreaInfoModel) {
        val latLng = VehicleLatLng(model.center.lat, LatLngModel.lngOf(model.center))
        // The first area's center marker is created once and only moved afterwards, while the
        // bubble marker is rebuilt on each call so its text follows the model.
        markerR = markerR ?: mapDelegate.markerFactory.createMarker(2).setPosition(latLng.toLatLng())
        markerR?.setPosition(latLng.toLatLng())
        if (poiMarkerR != null) poiMarkerR!!.remove()
        poiMarkerR = mapDelegate.markerFactory.createMarker(
            6,
            VehiclePoi(shortAddr = bubbleText(model), longAddr = bubbleText(model)),
            false
        ).setPosition(latLng.toLatLng())
    }

    private fun drawAreaL(model: AreaInfoModel) {
        val latLng = VehicleLatLng(model.center.lat, LatLngModel.lngOf(model.center))
        // Same as drawAreaR for the second area, passing 3 instead of 2 to createMarker.
        markerL = markerL ?: mapDelegate.markerFactory.createMarker(3).setPosition(latLng.toLatLng())
        markerL?.setPosition(latLng.toLatLng())
        if (poiMarkerL != null) poiMarkerL!!.remove()
        poiMarkerL = mapDelegate.markerFactory.createMarker(
            6,
            VehiclePoi(shortAddr = bubbleText(model), longAddr = bubbleText(model)),
            false
        ).setPosition(latLng.toLatLng())
    }

    // 优先使用格式化地址，为空时使用区域名称
    private fun bubbleText(model: AreaInfoModel): String {
        return model.bubbleFormatAddr.takeIf { it.isNotEmpty() } ?: model.areaName
    }

    private fun fitBounds(pair: Pair<AreaInfoModel, AreaInfoModel>) {
        val map = mapDelegate.vehicleMap
        // These lists are filled by buildPolygonOptions, and if both are still empty the early
        // return skips zooming.
        val firstSize = pair.first.areaLatLngList.size
        val secondSize = pair.second.areaLatLngList.size
        if (firstSize + secondSize == 0) return
        // With firstSize = 4 and secondSize = 3 there are 7 points: indices 0–3 come from first, and 4–6 map to
        // second[0..2].
        val points: Array<VehicleLatLng> = Array(firstSize + secondSize) { i ->
            if (i < firstSize) {
                pair.first.areaLatLngList[i]
            } else {
                pair.second.areaLatLngList[i - firstSize]
            }
        }
        // padding is null when neither newInstance nor showAreas supplied one.
        map.zoomIntoArea(padding, *points)
    }

    fun showAreas(areaR: AreaInfoModel, areaL: AreaInfoModel, padding: IVehicleMap.Padding) {
        // fitBounds reads this field when the pair is fitted, so a later call can change the
        // padding used.
        this.padding = padding
        postAreas(areaR, areaL)
    }

    override fun onBindMap() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This moving LiveData both starts area observation here and decides in refresh when
        // bounds are fitted.
        mapDelegate.vehicleMap.getMovingLiveData().observe(this) {
            onReadyChanged(it)
        }
    }

    fun reset() {
        // Re-fits the last posted pair without redrawing once the fragment is resumed, and does
        // nothing if no pair was posted.
        lifecycleScope.launchWhenResumed {
            mapVm.areaLiveData.value?.let { fitBounds(it) }
        }
    }

    override fun onDestroy() {
        // Removes every polygon and marker from the map, then nulls the markers so none is reused.
        polygonMap.forEach { it.value.remove() }
        polygonMap.clear()
        markerR?.remove()
        markerL?.remove()
        poiMarkerR?.remove()
        poiMarkerL?.remove()
        markerL = null
        markerR = null
        poiMarkerL = null
        poiMarkerR = null
        super.onDestroy()
    }

    companion object {
        /**
         * padding defaults to null and is kept until showAreas replaces it.
         */
        fun newInstance(padding: IVehicleMap.Padding? = null ): CarpoolOpenedMapFragment {
            val fragment = CarpoolOpenedMapFragment()
            fragment.padding = padding
            return fragment
        }
    }
}
