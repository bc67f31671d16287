/*
 * Draws carpool service areas as polygons on the passenger main map and works out whether the
 * device location and the selected pickup point fall inside them. Area lists posted through
 * setAreaInfoList reach carpoolPaxMainLiveData. Its observer is attached only after the map
 * reports moving, and each new list cancels the running refresh. drawArea fills two maps keyed by
 * the same area id, one with drawn polygons and one with area models, and the containment and zoom
 * helpers read both. initZoom fits the camera to the area holding or nearest the device location,
 * once per user guid as recorded in shared preferences, unless a padding change forces it.
 * Selected points go through refreshSelectPoi, which sets the anchor bubble and publishes an
 * AreaPoiInfoModel to observers of observePoiInfo.
 */
package com.cytavel.mapeco.main

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.cytavel.majia.R
import com.cytavel.mapeco.main.data.AreaInfoModel
import com.cytavel.mapeco.main.data.AreaPoiInfoModel
import com.cytavel.mapeco.main.data.LatLngModel
import com.cytavel.mapeco.main.vm.CarpoolPaxMainMapVm
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.poi.VehicleRecommendConfig
import com.cytavel.vehiclemap.component.polygon.IVehiclePolygon
import com.cytavel.vehiclemap.component.polygon.VehiclePolygonOptions
import com.cytavel.vehiclemap.util.dp2px
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max

class CarpoolPaxMainMapFragment : EcoMainMapFragment() {


    companion object {
        const val AUTO_ZOOM_SP_KEY = "sp_key_is_auto_zoom_map"

        /**
         * About one kilometre expressed in degrees of latitude, since a degree of latitude spans
         * about 111 km; zoomArea adds it as a margin.
         */
        val mUnitLat by lazy { 1 / 111f }

        /**
         * The same distance in degrees of longitude, widened by dividing by cos 31° because
         * longitude degrees shrink away from the equator: about 1/95.1 ≈ 0.0105 degrees.
         */
        val mUnitLng by lazy { 1 / (111f * cos(31.0f * Math.PI / 180)).toFloat() }

        val areaOpenStates = mutableMapOf<String, Boolean>()

        /** Metres spanned by one degree of latitude, and of longitude at latitude 31. */
        val unitLat get() = com.cytavel.mapeco.main.mUnitLat
        val unitLng get() = com.cytavel.mapeco.main.mUnitLng


        /**
         * Left and right padding are raised to at least 30 dp, and top and bottom default to 0, so
         * createInstance(null) matches the padding field's default.
         */
        fun createInstance(padding: IVehicleMap.Padding? = null): CarpoolPaxMainMapFragment {
            return CarpoolPaxMainMapFragment().also {
                it.padding =
                    IVehicleMap.Padding(
                        max(padding?.left ?: 0, 30.dp2px()),
                        padding?.top ?: 0,
                        max(padding?.right ?: 0, 30.dp2px()),
                        padding?.bottom ?: 0
                    )
            }
        }

        /**
         * Returns the key of the first polygon, in the set's iteration order, that contains
         * location, or null when none does; the scan runs on Dispatchers.Default, off the main
         * thread.
         */
        private suspend fun calculationPoiInArea(
            iterator: Set<Map.Entry<String, IVehiclePolygon>>, location: VehicleLatLng?
        ): String? {
            return withContext(Dispatchers.Default) {
                for ((key, polygon) in iterator) {
                    if (polygon.contains(location)) {
                        return@withContext key
                    }
                }
                return@withContext null
            }
        }

        /**
         * Unlike calculationPoiInArea it collects every containing key, so overlapping areas all
         * appear; an empty set means the point is outside every area.
         */
        internal suspend fun calculationPoiInAreaGuids(
            iterator: Set<Map.Entry<String, IVehiclePolygon>>, location: VehicleLatLng?
        ): Set<String> {
            return withContext(Dispatchers.Default) {
                val result = hashSetOf<String>()
                for ((key, polygon) in iterator) {
                    if (polygon.contains(location)) {
                        result.add(key)
                    }
                }
                return@withContext result
            }
        }

        /**
         * Containment wins and gives (guid, true); otherwise the area whose center has the
         * smallest squared difference in raw degrees gives (guid, false), and null comes back only
         * when no polygon matches and list is empty. Example: at (31.00, 121.00), a center at
         * (31.01, 121.00) scores 0.0001 and beats one at (31.00, 121.02) scoring 0.0004; on a tie
         * minByOrNull keeps the earlier area.
         */
        suspend fun calculationNearestAreaGuid(
            iterator: Set<Map.Entry<String, IVehiclePolygon>>,
            list: List<AreaInfoModel>,
            lngLat: VehicleLatLng
        ): Pair<String, Boolean>? {
            // 计算落在多边形内的位置
            val polygonResult = calculationPoiInArea(iterator, lngLat)
            if (polygonResult != null) {
                return Pair(polygonResult, true)
            }
            val areaPoints = list.map {
                Triple(it.areaGuid, it.center.lat, LatLngModel.lngOf(it.center))
            }
            // 计算距离最近的位置
            return withContext(Dispatchers.Default) {
                val nearest = areaPoints.minByOrNull { areaPoint ->
                    val latDiff = areaPoint.second - lngLat.lat
                    val lngDiff = areaPoint.third - lngLat.lng
                    latDiff * latDiff + lngDiff * lngDiff
                }
                nearest?.let {
                    Pair(it.first, false)
                }
            }
        }

    }

    /**
     * Each job is cancelled before it is replaced, so only the newest area refresh, point check
     * and initial zoom can finish.
     */
    private var mainJob: Job? = null
    private var selectPoiJob: Job? = null
    private var initZoomJob: Job? = null

    private val mCarpoolPaxMainMapVm by lazy {
        ViewModelProviders.of(this).get(CarpoolPaxMainMapVm::class.java)
    }

    internal var padding: IVehicleMap.Padding? =
        IVehicleMap.Padding(30.dp2px(), 0, 30.dp2px(), 0)

    /**
     * Area id to drawn polygon, in drawing order; it shares its keys with mPolygonOptionsMap and
     * drawArea replaces it wholesale.
     */
    internal val mPolygonMap by lazy { linkedMapOf<String, IVehiclePolygon>() }

    /**
     * Area id to the AreaInfoModel it was drawn from; zoomArea reads centers and outlines from
     * here.
     */
    private val mPolygonOptionsMap by lazy { hashMapOf<String, AreaInfoModel>() }
    internal val areaInfoMap get() = mPolygonOptionsMap
    internal val viewModel get() = mCarpoolPaxMainMapVm

    init {
        mapBusiness = "biz_carpool"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launchWhenResumed {
            // Drops every observer this fragment holds on the selected-point LiveData, so the
            // refreshSelectPoi observer added below is the only one left for this owner.
            ecoMainMapVm.getSelectedPoiLiveData().removeObservers(this@CarpoolPaxMainMapFragment)
            mapDelegate.vehicleMap.getMovingLiveData().observe(this@CarpoolPaxMainMapFragment, Observer {
                if (it) {
                    // Removing first keeps repeated true emissions from stacking observers; each
                    // fresh observer is also handed the latest list, so the areas are redrawn
                    // every time moving turns true.
                    mCarpoolPaxMainMapVm.carpoolPaxMainLiveData.removeObservers(this@CarpoolPaxMainMapFragment)
                    mCarpoolPaxMainMapVm.carpoolPaxMainLiveData.observe(this@CarpoolPaxMainMapFragment, Observer { list ->
                        mainJob?.cancel()
                        // The point check is cancelled too, because its result depends on the area
                        // list being replaced.
                        selectPoiJob?.cancel()
                        mainJob = lifecycleScope.launch {
                            // draws the areas, zooms to the one the fix lies in, and re-checks the selected point
                            refreshAreasAndPoi(list)
                        }
                    })
                }
            })
            ecoMainMapVm.getSelectedPoiLiveData().observe(this@CarpoolPaxMainMapFragment, Observer {
                refreshSelectPoi(it)
            })
        }
    }

    internal suspend fun isOpenCity(cityGuid: String): Boolean {
        // With no checker set through setOpenCityChecker, every area counts as open.
        return ecoMainMapVm.getCallback()?.invoke(cityGuid) ?: true
    }

    internal suspend fun drawArea(areaList: List<AreaInfoModel>) {
        // Polygon options are built off the main thread, while map polygons are removed and added
        // on the calling context; old polygons are removed from the map before the maps are
        // cleared, since clearing alone would leave them drawn.
        val entities = withContext(Dispatchers.Default) { buildAreaPolygons(areaList) }
        // 清除多边形
        mPolygonMap.forEach {
            it.value.remove()
        }
        mPolygonMap.clear()
        mPolygonOptionsMap.clear()
        entities.forEach {
            mPolygonMap[it.first.id] = mapDelegate.polygonFactory.addPolygon(it.first)
            mPolygonOptionsMap[it.first.id] = it.second
        }
    }

    internal suspend fun initZoom(areaList: List<AreaInfoModel>, forceZoom: Boolean = false) {
        // The flag is stored per user guid, so each user gets one automatic zoom; a forced call
        // skips both the check and the save.
        val autoZoom = getAutoZoomState()
        // 已经执行了「自动居中」+ 未允许强制「自动居中」
        if (autoZoom && !forceZoom) {
            return
        }
        // 没有强制「自动居中」
        if (!forceZoom) {
            // Saving before the location wait means a missing fix or a closed area still uses up
            // the one automatic zoom.
            this.saveAutoZoomState()
        }
        // Cancelling here stops an earlier, slower zoom from moving the camera after this one.
        initZoomJob?.cancel()
        val aLocation = mapDelegate.vehicleMap.awaitLocation()
        aLocation?.let { location ->
            initZoomJob = lifecycleScope.launchWhenResumed {
                val lngLat = VehicleLatLng(location.latitude, location.longitude)
                // 先根据定位点位来计算落入哪一个区域多边形
                val position = calculationNearestAreaGuid(mPolygonMap.toMap().entries, areaList, lngLat)
                    ?: return@launchWhenResumed
                // 如果寻找到的区域不是当前开放运营区域
                if (!isOpenCity(position.first)) {
                    return@launchWhenResumed
                }
                // Reads the padding field when the job runs, so a value set later by
                // updateMapPadding applies.
                zoomArea(position, padding, lngLat)
            }
        }
    }

    internal suspend fun zoomArea(
        position: Pair<String, Boolean>?,
        padding: IVehicleMap.Padding? = null,
        location: VehicleLatLng? = null
    ) {
        // A null location or either coordinate exactly 0.0 counts as no fix; the camera then fits
        // the area outline, and any failed lookup returns without moving.
        if (location == null || location.lng == 0.0 || location.lat == 0.0) {
            if (position == null) return
            val areaGuid = (if (TextUtils.isEmpty(position.first)) null else position.first)
            if (areaGuid == null || !mPolygonOptionsMap.containsKey(areaGuid)) return
            val areaModel = mPolygonOptionsMap[areaGuid] ?: return
            val areaLatLngList = areaModel.areaLatLngList ?: return
            // Location is not valid here, so whatever position.second says the camera fits the
            // outline points alone.
            mapDelegate.vehicleMap.zoomIntoArea(padding, *areaLatLngList.toTypedArray())
            return
        }
        // Builds a box centered on location whose half-size per axis is the gap to the area center
        // plus about 1 km, so the view takes in both. Example: location (31.00, 121.00), center
        // (31.02, 121.01) gives 0.02 + 0.0090 = 0.0290 and 0.01 + 0.0105 = 0.0205, so corners
        // (31.0290, 121.0205) and (30.9710, 120.9795). position.second is not consulted.
        val aPair = withContext(Dispatchers.Default) {
            if (position == null) return@withContext null
            val center = mPolygonOptionsMap[position.first]?.center ?: return@withContext null
            val latCount = abs(center.lat - location.lat)
            val lngCount = abs(LatLngModel.lngOf(center) - location.lng)
            val latOffSet = latCount + mUnitLat
            val lngOffSet = lngCount + mUnitLng
            Pair(
                VehicleLatLng(location.lat + latOffSet, location.lng + lngOffSet),
                VehicleLatLng(location.lat - latOffSet, location.lng - lngOffSet)
            )
        }
        // aPair is null when position is null or its id has no model, and the camera then stays
        // put.
        aPair?.let { it ->
            mapDelegate.vehicleMap.zoomAndMove(
                padding, location, *arrayOf(
                    it.first, it.second
                )
            )
        }
    }


    private suspend fun saveAutoZoomState() {
        // CancellationException is rethrown so cancelling the caller still cancels; any other
        // failure falls back to a key with no guid suffix.
        val uuid = try {
            withContext(Dispatchers.IO) {
                CarpoolPaxAppInfo.get().getCurrentUserGuid() ?: ""
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ""
        }
        SPHandle.getInstance(context).putBoolean("${AUTO_ZOOM_SP_KEY}_$uuid", true)
    }

    private suspend fun getAutoZoomState(): Boolean {
        // A missing flag reads as false, so a user's first initZoom zooms; a failed guid lookup
        // reads the same suffix-less key that saveAutoZoomState writes on failure.
        val uuid = try {
            withContext(Dispatchers.IO) {
                CarpoolPaxAppInfo.get().getCurrentUserGuid() ?: ""
            }
        } catch (e: Exception) {
            ""
        }
        return SPHandle.getInstance(context).getBoolean("${AUTO_ZOOM_SP_KEY}_$uuid", false)
    }

    fun updateMapPadding(padding: IVehicleMap.Padding?) {
        // Clamps like createInstance, then forces initZoom with the last area list, if any, so the
        // camera refits with the new padding without touching the once-per-user flag.
        lifecycleScope.launchWhenResumed {
            this@CarpoolPaxMainMapFragment.padding =
                IVehicleMap.Padding(
                    max(padding?.left ?: 0, 30.dp2px()),
                    padding?.top ?: 0,
                    max(padding?.right ?: 0, 30.dp2px()),
                    padding?.bottom ?: 0
                )
            mCarpoolPaxMainMapVm.carpoolPaxMainLiveData.value?.let {
                initZoom(it, true)
            }
        }
    }

    override fun onBindMap() {}

    fun reset() {
        lifecycleScope.launchWhenResumed {
            // Automatic attaching is turned back on before moveToHere moves the camera.
            ecoMainMapVm.setRecommendConfig(VehicleRecommendConfig(autoAttach = true))
            mapDelegate.vehicleMap.moveToHere(true)
        }
    }

    override fun onDestroy() {
        // Drawn polygons are taken off the map before the fragment is torn down.
        mPolygonMap.forEach {
            it.value.remove()
        }
        mPolygonMap.clear()
        super.onDestroy()
    }

    fun poiSelected(vehiclePoi: VehiclePoi, isForceAutoAttachNextMove: Boolean = false) {
        lifecycleScope.launchWhenResumed {
            (ecoMainMapVm).moveCamera2Pos(
                vehiclePoi, isForceAutoAttachNextMove
            )
        }
    }

    fun setOpenCityChecker(checker: (suspend (String) -> Boolean)?) {
        (ecoMainMapVm).setCallback(checker)
    }

    fun setAreaInfoList(areaList: List<AreaInfoModel>) {
        // postValue may be called from any thread; observers get the value on the main thread, and
        // posts made before delivery collapse to the last one.
        mCarpoolPaxMainMapVm.carpoolPaxMainLiveData.postValue(areaList)
    }

    fun observePoi(owner: LifecycleOwner, observer: Observer<VehiclePoi?>) {
        (ecoMainMapVm).getSelectedPoiLiveData().observe(owner, observer)
    }

    override fun setBubbleText(
        bubbleText: String, bubbleDes: String, cityOpen: Boolean, areaOpen: Boolean
    ) {
        val eco = anchor
        eco?.let {
            // A closed city wins over the area check; refreshSelectPoi always passes cityOpen as
            // true, so there only areaOpen chooses between the address and the not-open text.
            if (!cityOpen) {
                it.showBubble(getString(R.string.map_city_not_open_carpool), "")
            } else if (areaOpen) {
                it.showBubble(bubbleText, bubbleDes)
            } else {
                it.showBubble(
                    getString(R.string.text_on_not_opening_area), ""
                )
            }
        }
    }

    internal fun refreshSelectPoi(poi: VehiclePoi?) {
        // Cancelling first stops an older, slower check from overwriting the bubble or
        // currentPoiLiveData for a newer point.
        selectPoiJob?.cancel()
        if (poi != null) {
            selectPoiJob = lifecycleScope.launch {
                bubbleType = 0
                anchor?.setArrowVisible(false)
                anchor?.setVehiclePoi(poi)
                // A null or empty short address falls back to the placeholder, and a positive
                // distance is appended: shortAddr "Gate 3" with distance 250 becomes "Gate 3·"
                // followed by distanceString.
                var text = poi.shortAddr.takeIf {
                    !it.isNullOrEmpty()
                } ?: getString(R.string.placeholder_address_in_map)
                if (poi.distance > 0) {
                    text += "·${poi.distanceString}"
                }
                // 计算选中点位落入的区域
                val areaGuids = calculationPoiInAreaGuids(mPolygonMap.toMap().entries, poi.getVehicleLatLng())
                setBubbleText(text, getString(R.string.map_pickup_here), true, areaGuids.isNotEmpty())
                // value is set directly, which LiveData allows only on the main thread, where
                // lifecycleScope.launch runs; the guid set is empty when the point is outside all
                // areas.
                mCarpoolPaxMainMapVm.currentPoiLiveData.value = AreaPoiInfoModel(
                    true, areaGuids.isNotEmpty(), areaGuids, null
                )
            }
        } else {
            // A null point takes the failure path at once, with no job: the arrow shows, the
            // failure text replaces the address, and observers get a model with both flags false.
            bubbleType = 2
            anchor?.setArrowVisible(true)
            anchor?.setVehiclePoi(null)
            setBubbleText(getString(R.string.map_load_poi_failed), "")
            mCarpoolPaxMainMapVm.currentPoiLiveData.value = AreaPoiInfoModel(
                false, false, emptySet(), null
            )
        }

    }

    fun observePoiInfo(owner: LifecycleOwner, observer: Observer<AreaPoiInfoModel>) {
        // Observers get one AreaPoiInfoModel per refreshSelectPoi call, unless a newer call
        // cancels the pending one first.
        mCarpoolPaxMainMapVm.currentPoiLiveData.observe(owner, observer)
    }

}
