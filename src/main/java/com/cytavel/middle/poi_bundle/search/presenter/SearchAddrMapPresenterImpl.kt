/*
 * A map screen for choosing an address by moving the map. The presenter listens to camera, touch
 * and POI-service callbacks, reverse-geocodes the map centre and keeps the outcome in
 * selectedResult; the confirm, address, city and cancel actions return it to the caller through
 * view.setResult and view.finish. initWithConfig must run before refreshLocation, which registers
 * the listeners, places the first camera view and, for start searches, creates the recommend-spot
 * manager. isCarpool picks between moving the AMap camera directly and delegating to the
 * IMapPOIService. Most actions also send a tracking event built from getExposureParams and
 * getTrackParams.
 */
package com.cytavel.middle.poi_bundle.search.presenter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.text.TextUtils
import android.util.Base64
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.pickupspot.RecommendSpotInfo
import com.amap.pickupspot.RecommendSpotManager
import com.amap.pickupspot.RecommendSpotOptions
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapbundle.MapManager
import com.cytavel.mapbundle.base.MapFactory
import com.cytavel.mapbundle.recommend.RecommendSpotHelper
import com.cytavel.mapbundle.remote.IMapExecute
import com.cytavel.mapservice.model.POIEntity
import com.cytavel.mapservice.services.IMapPOIService
import com.cytavel.mapservice.services.POIMapListener
import com.cytavel.middle.poi_bundle.PoiLbsManager
import com.cytavel.middle.poi_bundle.manager.PoiMapManager
import com.cytavel.middle.poi_bundle.search.model.AreaInfo
import com.cytavel.middle.poi_bundle.search.model.PoiCityInfo
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.searchaddress.model.ActionType
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchConstants
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultParams
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchType
import com.cytavel.middle.poi_bundle.ubt.PoiMiddleExposeUbtValues
import com.cytavel.middle.poi_bundle.ubt.PoiMiddleUbt
import com.cytavel.middle.poi_bundle.ubt.PoiPageClickUbtLogValues
import com.cytavel.middle.poi_bundle.utils.IVehiclePolygon
import com.cytavel.middle.poi_bundle.utils.VehiclePolygonGD
import com.cytavel.middle.poi_bundle.utils.VehiclePolygonOptions
import com.cytavel.middle.poi_bundle.utils.ZipUtils
import com.cytavel.middle.poi_bundle.utils.createHLPointKindLoc
import com.cytavel.middle.poi_bundle.utils.createPointKindLoc
import com.cytavel.middle.poi_bundle.utils.pointKindOfRecommend
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.vehicle.ui.utils.dp as px
import java.io.Serializable
import java.util.HashMap
import kotlinx.coroutines.launch

/**
 * The map and the optional POI service come in through the constructor; the presenter registers
 * itself as their listener in refreshLocation, so no callback arrives before that call.
 */
class SearchAddrMapPresenterImpl(mContext: Context, private var view: SearchAddrMapPresenter.View, private var aMap: AMap, private var mapPoiService: IMapPOIService?) :
    AbstractMustLoginPresenter(mContext, view), AMap.OnCameraChangeListener, AMap.OnMapTouchListener, GeocodeSearch.OnGeocodeSearchListener, IMapExecute.OnMapExecuteCameraListener,
    POIMapListener, SearchAddrMapPresenter {

    companion object {

        /**
         * Zoom level used by moveCamera for every jump to a single point.
         */
        const val DEFAULT_ZOOM = 17f

        //每一纬度对应的距离(米)
        private val unitLatLazy = lazy {
            // Metres spanned by one degree of latitude at the equator, measured once on first use
            // through lazy; it is roughly 111,000.
            AMapUtils.calculateLineDistance(LatLng(0.0, 0.0), LatLng(1.0, 0.0))
        }

        //每一经度对应的距离(米)
        private val unitLngLazy = lazy {
            // Metres spanned by one degree of longitude, also measured at the equator;
            // moveToAreaBounds divides a distance in metres by this and by getUnitLat to get
            // degree offsets.
            AMapUtils.calculateLineDistance(LatLng(0.0, 0.0), LatLng(0.0, 1.0))
        }

        fun getUnitLat() = unitLatLazy.value

        fun getUnitLng() = unitLngLazy.value

    }

    /**
     * Configured city. Its poiLat and poiLon choose the first camera position, and its cityCode is
     * compared with the located city to set isOpen on each result.
     */
    private var cityInfo: PoiCityInfo? = null

    /**
     * Compared with the SearchType values throughout; it stays 0 when the config carries no search
     * type.
     */
    private var searchType = 0

    /**
     * Extra tracking fields, copied into every map that getExposureParams builds.
     */
    private var ubtParams: Map<String, String>? = null

    /**
     * Created in refreshLocation and released in onDestroy.
     */
    private var mapManager: MapManager? = null

    /**
     * The address that confirming would return. It is null until the first POI click or reverse
     * geocode, and onCameraMoveStart and the no-argument onCameraMoveEnd set it back to null, so
     * onSearchInputClick does nothing while a new location is pending.
     */
    private var selectedResult: SearchResultItem? = null

    /**
     * True from the first onCameraChange of a movement until onCameraChangeFinish, so
     * startRefreshAnim runs once per movement rather than on every frame.
     */
    private var cameraChanging: Boolean = false

    /**
     * Built on first use, because it needs the context.
     */
    private val geocodeSearchLazy = lazy { GeocodeSearch(context) }

    /**
     * First entry of mapAreaInfoList. When present, initView draws its polygon and fits the camera
     * to it, and its areaName is appended to the displayed city for points inside the polygon.
     */
    private var areaInfo: AreaInfo? = null

    /**
     * Set only by moveToAreaBounds; while it is null, no inside or outside polygon checks run and
     * onAddressSelected always returns SEARCH_CITY.
     */
    private var vehiclePolygon: IVehiclePolygon? = null

    /**
     * Exists only for START searches, because initRecommendSpot is called only for that type.
     */
    private var recommendSpotManager: RecommendSpotManager? = null

    /**
     * Last spot the manager attached with a non-empty title; attach failure clears it. It is used
     * only while the manager also reports isAttached.
     */
    private var recommendSpot: RecommendSpotInfo? = null

    /**
     * True only when the config's carPool is exactly 1; a missing config leaves it false.
     */
    private var isCarpool = false

    /**
     * When true, every returning action sends a map under "key.search.result" instead of
     * SearchResultParams.
     */
    private var fromCommonLike = false

    /**
     * Button label: START and END use point wording in carpool mode and place wording otherwise,
     * and every other type gets a generic select label.
     */
    private fun getConfirmText(): String {
        return when (searchType) {
            SearchType.START.type -> {
                if (isCarpool)
                    getString(R.string.poi_confirm_on_point)
                else
                    getString(R.string.poi_confirm_from_where_new)
            }
            SearchType.END.type -> {
                if (isCarpool)
                    getString(R.string.poi_confirm_off_point)
                else
                    getString(R.string.poi_confirm_to_where_new)
            }
            else -> getString(R.string.poi_confirm_select)
        }
    }

    /**
     * Lists the spots currently offered by the manager as JSON; a null from toJson is sent as an
     * empty string.
     */
    private fun trackRecommendExpose() {
        PoiMiddleUbt.trackExpose(
            PoiMiddleExposeUbtValues.MAP_SEARCH_RECOMMEND_STARTING_POINT,
            getExposureParams(),
            getTrackParams(),
            "display_point" to (JsonUtils.toJson(RecommendSpotHelper.getRecommendUbtList(recommendSpotManager)) ?: "")
        )
    }

    /**
     * The manager searches 200 around the centre for up to 3 spots, and business-area adsorption
     * is off. refreshLocation calls this after initView, so if initView has already cleared
     * autoAttachEnabled, the manager starts with auto-attach off until the first onTouch.
     */
    private fun initRecommendSpot() {
        recommendSpotManager = MapFactory.createRecommendSpotManager(
            context, aMap,
            RecommendSpotOptions().apply {
                textColor(ContextCompat.getColor(context, R.color.poi_color_0278ff))
                breatheCircleColor(ContextCompat.getColor(context, R.color.poi_color_800278FF))
            }).apply {
            setRecommendSpotSearchRadius(200)
            setSpotCount(3)
            setAutoAttachEnable(autoAttachEnabled)
            setBusinessAreaAdsorbEnable(false)
            setAttachDistance(SearchConstants.RECOMMAND_ADDR_ATTACH_DISTANCE, 1)
            setAttachRecommendSpotCallback(object : RecommendSpotManager.AttachRecommendSpotCallback {
                override fun attachedRecommendSpot(spotInfo: RecommendSpotInfo?) {
                    // A spot with a null or empty title leaves the previous recommendSpot in
                    // place, though the exposure is still sent.
                    if (spotInfo?.title.isNullOrEmpty().not()) {
                        recommendSpot = spotInfo
                    }
                    trackRecommendExpose()
                }

                // Without a spot, the camera target is reverse-geocoded so the shown address still
                // follows the map.
                override fun attachedRecommendSpotFailed(addr: RegeocodeAddress?) {
                    recommendSpot = null
                    doRegeocodeQuery(toLatLonPoint(getAMap().cameraPosition.target))
                    trackRecommendExpose()
                }
            })
        }
    }

    /**
     * A camera move started by the map executor stops the refresh animation that
     * onCameraMoveEnd(isSmooth) starts.
     */
    override fun onMapExecuteCameraMoveStart() {
        view.stopRefreshAnim()
    }

    private fun toLatLonPoint(target: com.amap.api.maps.model.LatLng) = LatLonPoint(target.latitude, target.longitude)

    /**
     * Always animates and resets the zoom to DEFAULT_ZOOM, whatever the current zoom.
     */
    private fun moveCamera(latitude: Double, longitude: Double, aMap: AMap) {
        animateCameraTo(LatLng(latitude, longitude), aMap, DEFAULT_ZOOM)
    }

    /**
     * A null centre or map does nothing; otherwise the move animates over 800 ms.
     */
    private fun animateCameraTo(newCenter: LatLng?, aMap: AMap?, zoom: Float) {
        if (newCenter != null && aMap != null) {
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(newCenter, zoom)
            aMap.animateCamera(cameraUpdate, 800L, object : AMap.CancelableCallback {
                override fun onFinish() {
                }

                //动画被打断时直接移到目标位置
                override fun onCancel() {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newCenter, zoom))
                }
            })
        }
    }

    /**高德逆地理编码*/
    private fun doRegeocodeQuery(latLonPoint: LatLonPoint) {
        // Runs regeocodeAndShow in the presenter's coroutine scope; the result arrives
        // asynchronously, after the camera callback has returned.
        coroutine?.launch {
            regeocodeAndShow(latLonPoint)
        }
    }

    /**
     * A null action becomes SEARCH_CANCEL. areaInfo and mapSelect = 1 are attached on every path,
     * and -1 is the value of Activity.RESULT_OK.
     */
    private fun finishWithResult(action: Int?, item: SearchResultItem?) {
        SearchResultParams().let {
            it.action = action ?: ActionType.SEARCH_CANCEL.type
            it.searchResult = item
            it.areaResult = areaInfo
            it.mapSelect = 1
            view.setResult(-1, Intent().apply {
                putExtra("key.search.result.params", it as Serializable)
            })
            view.finish()
        }
    }

    /**
     * Every field falls back when the config or any nested part is null: searchType to 0, both
     * flags to false, and the rest to null.
     */
    override fun initWithConfig(config: PoiModuleConfig?) {
        cityInfo = config?.poiInitConfig?.poiCityInfo
        searchType = config?.poiInitConfig?.searchType ?: 0
        ubtParams = config?.poiInitConfig?.ubtParams
        areaInfo = config?.poiInitConfig?.mapAreaInfoList?.firstOrNull()
        isCarpool = config?.poiInitConfig?.carPool == 1
        fromCommonLike = config?.poiInitConfig?.isFromCommonLike == 1
    }

    fun getView() = view

    fun setView(view: SearchAddrMapPresenter.View) {
        this.view = view
    }

    /**
     * Callbacks read the map through this getter, so a later setAMap also redirects those already
     * registered.
     */
    fun getAMap() = aMap

    fun setAMap(aMap: AMap) {
        this.aMap = aMap
    }

    fun getMapPoiService() = mapPoiService

    fun setMapPoiService(mapPoiService: IMapPOIService?) {
        this.mapPoiService = mapPoiService
    }

    private fun getGeocodeSearch() = geocodeSearchLazy.value

    /**
     * Calls after destroy are ignored. A smooth move starts the refresh animation at once; any
     * other move calls startRefreshAnimFormTime with 1000.
     */
    override fun onCameraMoveEnd(isSmooth: Boolean) {
        if (isDestroy) {
            return
        }
        if (isSmooth) {
            view.startRefreshAnim()
        } else {
            view.startRefreshAnimFormTime(1000)
        }
    }

    override fun onCameraTarget(type: String?): Boolean {
        return false
    }

    override fun onCameraIdle(): Boolean {
        return false
    }

    /**
     * Fills the address line, the bubble and selectedResult straight from the POI, with no reverse
     * geocode. With a null entity the coordinates become "0" and every text field is empty; isOpen
     * holds only when the configured city code equals the located one.
     */
    override fun onPoiClick(entity: POIEntity?) {
        getView().let {
            it.showAddrMsg(entity?.cityName ?: "", entity?.shortAddr ?: "", entity?.longAddr ?: "")
            it.onHLObtionLocation("0")
        }
        mapPoiService?.setBubbleText(entity?.shortAddr ?: "", "")

        val longitudeStr = (entity?.lon ?: 0).toString()
        val latitudeStr = (entity?.lat ?: 0).toString()
        val isRecommend = entity?.recommend ?: false
        val isOpenCity = cityInfo?.cityCode == LocationManager.getInstance().cityCode
        val pointKind = pointKindOfRecommend(entity?.recommend ?: false)
        selectedResult = SearchResultItem(
            entity?.longAddr ?: "", entity?.shortAddr ?: "", 0, longitudeStr, latitudeStr,
            entity?.adCode ?: "", entity?.adName ?: "", entity?.cityCode ?: "", entity?.cityName ?: "",
            poiId = entity?.poiId ?: "", isOpen = isOpenCity, recommend = isRecommend, isInVehiclePolygon = pointKind
        )
    }

    /**
     * Marks the view state "1" and shows loading text in both the bubble and the view, then clears
     * the selection so confirming waits for a new place.
     */
    override fun onCameraMoveStart() {
        mapPoiService?.setBubbleText("正在获取位…", "")
        getView().let {
            it.onHLInitText("正在获取位…")
            it.onHLObtionLocation("1")
        }
        selectedResult = null
    }

    /**
     * Marks state "2" with failure text and clears the selection, so confirming does nothing until
     * another POI click or geocode.
     */
    override fun onCameraMoveEnd() {
        mapPoiService?.setBubbleText("定位获取失败…", "")
        getView().let {
            it.onHLInitText("定位获取失败…")
            it.onHLObtionLocation("2")
        }
        mapPoiService?.setBubbleText("定位获取失败", "")
        selectedResult = null
    }

    /**
     * Listeners are registered before initView so the camera moves it triggers reach
     * onCameraChange and onCameraChangeFinish. In carpool mode the POI service gets no listener
     * and no geocode call; the camera alone drives the address.
     */
    override fun refreshLocation() {
        mapManager = MapManager(context, aMap, true)
        aMap.setOnCameraChangeListener(this)
        aMap.setOnMapTouchListener(this)
        aMap.setLocationSource(null)
        if (!isCarpool) {
            getMapPoiService()?.let {
                it.setPoiListener(this)
                // The service's startGeocode locates (a start point begins where the user is); stopGeocode drops recommended spots.
                if (searchType == SearchType.START.type) {
                    it.startGeocode()
                } else {
                    it.stopGeocode()
                }
            }
        }
        // initView runs before initRecommendSpot, so an autoAttachEnabled value cleared there is
        // already in place when the manager is configured.
        initView()
        if (searchType == SearchType.START.type) {
            initRecommendSpot()
        }
    }

    /**
     * The first camera position follows a fixed priority: the area polygon if one is configured;
     * otherwise the located or geocoded city when the city is missing or has a zero coordinate;
     * otherwise the configured city point.
     */
    private fun initView() {
        getView().run {
            onTopBobbleShow(isStartOrEndType())
            onInitText(getHintText(), getConfirmText())
            showTopMsg(getTitleText())
            if (!isCarpool) {
                onHLInitText("正在获取位…")
            }
            when {
                areaInfo != null -> {
                    moveToAreaBounds()
                }
                // A single zero coordinate counts as missing; for example poiLat 31.2 with poiLon
                // 0.0 takes this branch rather than the jump to the configured point.
                cityInfo == null || (cityInfo!!.poiLat == 0.0 || cityInfo!!.poiLon == 0.0) -> {
                    if (cityInfo != null && LocationManager.getInstance().cityCode != cityInfo!!.cityCode) {
                        //如果不一样，请求传进来的城市中心点坐标
                        coroutine.launch {
                            val geoCodeResult = PoiLbsManager.geocode(this@SearchAddrMapPresenterImpl.context, cityInfo?.cityName ?: "", cityInfo?.cityCode ?: "", "POISparrowGetGeocodeResult")
                            if (geoCodeResult.errorInfo?.errorCode == 10000) {//请求成功
                                // Stays false when the geocode returns no point or, outside
                                // carpool mode, when there is no POI service; the camera then
                                // falls back to the current location. A geocode with any other
                                // error code leaves the camera where it is.
                                var hasView = false
                                val latLonPoint = geoCodeResult.geoAddress?.latLonPoint
                                if (latLonPoint != null) {
                                    if (isCarpool) {
                                        moveCamera(latLonPoint.latitude, latLonPoint.longitude, getAMap())
                                        hasView = true
                                    } else {
                                        getMapPoiService()?.let {
                                            it.moveToLocation(latLonPoint.latitude, latLonPoint.longitude)
                                            hasView = true
                                        }
                                    }
                                }
                                if (hasView.not()) {
                                    if (isCarpool) {
                                        onPoiListRefresh()
                                    } else {
                                        onConfirm()
                                    }
                                }
                            }
                        }
                    } else {
                        //如果定位的城市和传进来的城市一样，认为定位有效，尝试拿定位点
                        if (isCarpool) {
                            // Same city, or no city at all: the current location is used, through
                            // the map in carpool mode or through the POI service otherwise.
                            onPoiListRefresh()
                        } else {
                            onConfirm()
                        }
                    }
                }
                else -> {
                    if (isCarpool) {
                        // Auto-attach stays off until the user touches the map (see onTouch), so
                        // the configured point is not replaced by a nearby recommended spot.
                        autoAttachEnabled = false
                        moveCamera(cityInfo!!.poiLat, cityInfo!!.poiLon, aMap)
                    } else {
                        mapPoiService?.moveToLocation(cityInfo!!.poiLat, cityInfo!!.poiLon)
                    }
                }
            }
            // Carpool-only view changes, applied after whichever branch ran.
            if (isCarpool) {
                hideRestButton()
                showAreaTips()
                modifyButtonBackground(R.drawable.poi_shape_carpool_bg)
            }
        }
    }

    /**
     * Decodes the area outline, draws it and fits the camera. The outline is Base64 of compressed
     * text holding comma-separated "lon lat" pairs. Without an encoded outline nothing is drawn
     * and the camera is not moved.
     */
    private fun moveToAreaBounds() {
        val replaceTo = areaInfo?.areaInfo ?: return

        // Optional centre point; it is null when either string is empty or not numeric, and the
        // camera then fits the whole outline.
        val start = areaInfo?.run {
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                val latDouble = lat!!.toDoubleOrNull()
                val lonDouble = lon!!.toDoubleOrNull()
                if (latDouble != null && lonDouble != null)
                    LatLng(latDouble, lonDouble)
                else null
            } else {
                null
            }
        }

        val array = Base64.decode(replaceTo, Base64.DEFAULT)
        // This local builder shadows the areaInfo field for the rest of the method.
        val areaInfo = LatLngBounds.builder()

        // Largest distance in metres from the start point to any vertex; it stays 0 without a
        // start point.
        var distanceInMeter = 0f

        //绘制栅格
        val list = ZipUtils.decompress(array).split(",").map { geoLoc ->
            val loc = geoLoc.trim().split(" ").map { it.toDoubleOrNull() }

            // A pair needs two numeric tokens, and extra tokens are ignored. The first token is
            // longitude, so "120.1 30.2" becomes LatLng(30.2, 120.1). Bad pairs map to null and
            // are filtered out before drawing.
            return@map if (loc.size > 1 && loc[0] != null && loc[1] != null) {
                val startPoint = LatLng(loc[1]!!, loc[0]!!)

                if (start != null) {
                    val tmpDistance = AMapUtils.calculateLineDistance(start, startPoint)
                    if (tmpDistance > distanceInMeter) distanceInMeter = tmpDistance
                }

                areaInfo.include(startPoint)

                startPoint

            } else {
                null
            }


        }

        // The returned polygon is kept for all later contains checks in the camera, address and
        // regeocode code.
        vehiclePolygon = VehiclePolygonGD(getAMap()).draw(
            VehiclePolygonOptions(
                list.filterNotNull(),
                "",
                Color.parseColor("#1F21C5AB"),
                Color.parseColor("#FF0FE995")
            )
        )

        // With a start point, the view is a square in degrees centred on it whose half-width is
        // the farthest-vertex distance. For example, 2,220 m over about 111,000 m per degree gives
        // an offset of about 0.02 degrees on each side.
        if (0f != distanceInMeter && start != null) {
            //让底图的中心点作为经纬度范围的中心点
            val latOffset = (distanceInMeter / getUnitLat())
            val lngOffset = (distanceInMeter / getUnitLng())

            // The last padding argument is larger than the other three, so the view is not centred
            // inside the screen's padding.
            getAMap().animateCamera(
                CameraUpdateFactory.newLatLngBoundsRect(
                    LatLngBounds.builder()
                        .include(LatLng(start.latitude + latOffset, start.longitude + lngOffset))
                        .include(LatLng(start.latitude - latOffset, start.longitude - lngOffset))
                        .build(),
                    20.px,
                    20.px,
                    20.px,
                    70.px
                )
            )

        } else {

            // Without a usable start point, the camera fits the bounds of every parsed vertex.
            getAMap().animateCamera(
                CameraUpdateFactory.newLatLngBoundsRect(
                    areaInfo.build(),
                    20.px,
                    20.px,
                    20.px,
                    70.px
                )
            )

        }

    }

    /**
     * Confirms the current selection and does nothing while none exists. In common-like mode the
     * fields go back as a flat map of strings nested under "searchResult"; otherwise as a
     * SEARCH_FINISH action.
     */
    override fun onSearchInputClick() {
        if (selectedResult == null) return
        if (fromCommonLike) {
            val body = HashMap<String, String>().also {
                it["address"] = selectedResult?.address ?: ""
                it["name"] = selectedResult?.name ?: ""
                it["lng"] = selectedResult?.lng ?: ""
                it["lat"] = selectedResult?.lat ?: ""
                it["adCode"] = selectedResult?.adCode ?: ""
                it["cityCode"] = selectedResult?.cityCode ?: ""
                it["cityName"] = selectedResult?.cityName ?: ""
                it["poiId"] = selectedResult?.poiId ?: ""
            }

            view.setResult(-1, Intent().apply {
                putExtra("key.search.result", mapOf("searchResult" to body) as Serializable)
            })
            view.finish()
        } else {
            finishWithResult(ActionType.SEARCH_FINISH.type, selectedResult)
        }

        // Tracking fields are prefixed by side. The else branch's return leaves the whole method,
        // so only START and END searches send the confirm event, after the result is already set.
        val confirmBody = HashMap<String, String>().also {
            it["searchText"] = ""
            it["cityName"] = selectedResult?.cityName ?: ""
            it["cityCode"] = selectedResult?.cityCode ?: ""
            if (searchType == SearchType.START.type) {
                it["start_addressname"] = selectedResult?.name ?: ""
                it["start_POIID"] = selectedResult?.poiId ?: ""
                it["start_lon"] = selectedResult?.lng ?: ""
                it["start_lat"] = selectedResult?.lat ?: ""
                it["start_ad_type"] = "5"
            } else if (searchType == SearchType.END.type) {
                it["end_addressname"] = selectedResult?.name ?: ""
                it["end_POIID"] = selectedResult?.poiId ?: ""
                it["end_lon"] = selectedResult?.lng ?: ""
                it["end_lat"] = selectedResult?.lat ?: ""
                it["end_ad_type"] = "5"
            } else {
                return
            }
        }

        PoiMiddleUbt.trackClickHash(
            PoiPageClickUbtLogValues.POI_MAP_AFFIRM_CLICK,
            getExposureParams(),
            getTrackParams(),
            confirmBody
        )
    }

    /**
     * Tracks the address-input click and returns SEARCH_ADDRESS with the current selection, which
     * may be null. Common-like mode returns an empty "searchResult" instead.
     */
    override fun onMapMoveEnd() {
        PoiMiddleUbt.trackClickHash(PoiPageClickUbtLogValues.CLICK_ADDRESS_INPUT_CLICK, getExposureParams(), getTrackParams(), HashMap())
        if (fromCommonLike) {
            getView().let {
                it.setResult(-1, Intent().apply {
                    putExtra("key.search.result", mapOf("searchResult" to "") as Serializable)
                })
                it.finish()
            }
        } else {
            finishWithResult(ActionType.SEARCH_ADDRESS.type, selectedResult)
        }
    }

    /**
     * Returns a city action. Common-like mode sends {"searchResult": {"firstShowCity": "1"}};
     * otherwise SEARCH_CITY_AREA is chosen only when a polygon exists, the camera target lies
     * inside it and searchType is not 2. For example, searchType 1 inside the polygon gives
     * SEARCH_CITY_AREA, and searchType 2 in the same place gives SEARCH_CITY.
     */
    override fun onAddressSelected() {
        PoiMiddleUbt.trackClickHash(PoiPageClickUbtLogValues.CLICK_CITY_INPUT_CLICK, getExposureParams(), getTrackParams(), HashMap())
        if (fromCommonLike) {
            getView().let {
                val city = "firstShowCity" to "1"
                it.setResult(-1, Intent().apply {
                    putExtra("key.search.result", mapOf("searchResult" to mapOf(city)) as Serializable)
                })
                it.finish()
            }
        } else {
            val position = vehiclePolygon
            if (position == null) {
                finishWithResult(ActionType.SEARCH_CITY.type, selectedResult)
            } else {
                val inPolygon = position.contains(aMap.cameraPosition.target)
                finishWithResult(if ((2 == searchType || !inPolygon)) ActionType.SEARCH_CITY.type else ActionType.SEARCH_CITY_AREA.type, selectedResult)
            }
        }
    }

    /**
     * Cancels with no item. The tracking that follows still reads selectedResult, so
     * input_word_number is the length of the selected name, or 0 when nothing is selected.
     */
    override fun onCityChanged() {
        if (fromCommonLike) {
            getView().let {
                it.setResult(-1, Intent().apply {
                    putExtra("key.search.result", mapOf("searchResult" to "") as Serializable)
                })
                it.finish()
            }
        } else {
            finishWithResult(ActionType.SEARCH_CANCEL.type, null)
        }

        PoiMiddleUbt.trackClickHash(
            PoiPageClickUbtLogValues.CLICK_PAX_SEARCH_CANCEL_CLICK,
            getExposureParams(),
            getTrackParams(),
            hashMapOf(
                "input_word_content" to (selectedResult?.name ?: ""),
                "city_name" to (selectedResult?.cityName ?: ""),
                "input_word_number" to ((selectedResult?.name ?: "").length.toString())
            )
        )
    }

    /**
     * Carpool counterpart of onConfirm: it moves the AMap camera to the current location. A cached
     * fix is used at once; otherwise it waits for the next fix or failure.
     */
    override fun onPoiListRefresh() {
        val cacheLocation = LocationManager.getInstance().currentAMapLocation
        if (cacheLocation != null) {
            moveCamera(cacheLocation.latitude, cacheLocation.longitude, aMap)
            return
        }

        // Declared before changedListener and filled in after it, so the success callback can
        // unregister a fail listener that is created later.
        var failListener: LocationManager.OnLocationFailListener? = null
        val changedListener = object : LocationSource.OnLocationChangedListener {
            override fun onLocationChanged(location: Location) {
                // The first callback of either listener removes both, so only one of them fires.
                LocationManager.getInstance().removeLocationChangedListener(this)
                failListener?.let { LocationManager.getInstance().removeLocationFailListener(it) }
                moveCamera(location.latitude, location.longitude, getAMap())
            }
        }
        LocationManager.getInstance().addLocationChangedListener(changedListener)
        val onFail = object : LocationManager.OnLocationFailListener {
            override fun onLocationFail(errorCode: Int, errorMessage: String) {
                LocationManager.getInstance().removeLocationFailListener(this)
                LocationManager.getInstance().removeLocationChangedListener(changedListener)
                // Failure leaves the camera where it is and tells the view.
                getView().onLocationFail()
            }
        }
        failListener = onFail
        LocationManager.getInstance().addLocationFailListener(onFail)
    }

    override fun getSelectedResult() = selectedResult

    /**
     * super.onDestroy runs first, then both managers are released; a null recommend manager
     * (non-START searches) is skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapManager?.release()
        recommendSpotManager?.run { destroy() }
    }

    /**
     * A new map on every call, holding only search_type, so callers may add entries freely.
     */
    override fun getTrackParams(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("search_type", searchType.toString())
        }
    }

    /**
     * A fresh copy of ubtParams; it is empty when no tracking parameters were configured.
     */
    override fun getExposureParams(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            ubtParams?.entries?.forEach {
                put(it.key, it.value)
            }
        }
    }

    /**
     * Moves the POI service to the current location, using a cached fix when there is one. Unlike
     * onPoiListRefresh, each listener here unregisters only itself.
     */
    override fun onConfirm() {
        val cacheLocation = LocationManager.getInstance().currentAMapLocation
        if (cacheLocation != null) {
            mapPoiService?.moveToLocation(cacheLocation.latitude, cacheLocation.longitude)
            return
        }

        LocationManager.getInstance().addLocationChangedListener(object : LocationSource.OnLocationChangedListener {
            override fun onLocationChanged(location: Location) {
                LocationManager.getInstance().removeLocationChangedListener(this)
                getMapPoiService()?.moveToLocation(location.latitude, location.longitude)
            }
        })
        LocationManager.getInstance().addLocationFailListener(object : LocationManager.OnLocationFailListener {
            override fun onLocationFail(errorCode: Int, errorMessage: String) {
                LocationManager.getInstance().removeLocationFailListener(this)
                getView().onLocationFail()
            }
        })
    }

    /**
     * Runs on every camera frame. The top message returns to its default for the whole move:
     * business type 1 shows the select-start tip, and any other type shows getTitleText. When a
     * polygon exists, the inside state is pushed to the view on each frame.
     */
    override fun onCameraChange(cp: CameraPosition?) {
        if (!cameraChanging) {
            cameraChanging = true
            view.startRefreshAnim()
        }

        val defaultTips = if (getView().getBusinessType() == 1) {
            getString(R.string.poi_tips_select_start_addr)
        } else {
            getTitleText()
        }

        getView().showTopMsg(defaultTips)

        cp?.run {
            vehiclePolygon?.let {
                val result = it.contains(target)
                getView().onPositionInPolygon(result)
            }
        }
    }

    /**
     * True only until the first onCameraChangeFinish after construction, so that first stop sends
     * no recommend-move event.
     */
    private var skipCameraFinish = true

    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        if (!skipCameraFinish) {
            // selectedResult still holds the place from before this move, because the new reverse
            // geocode only starts below; the event therefore reports a recommended spot the user
            // moved away from.
            if (selectedResult != null && selectedResult?.recommend == true) {
                PoiMiddleUbt.trackClick(
                    PoiPageClickUbtLogValues.MAP_SEARCH_MOVE_FROM_RECOMMEND_STARTING_POINT,
                    getExposureParams(),
                    getTrackParams(),
                    "lat" to (selectedResult?.lat ?: ""),
                    "lon" to (selectedResult?.lng ?: ""),
                    "POI_name" to (selectedResult?.name ?: ""),
                    "POI_id" to (selectedResult?.poiId ?: "")
                )
            }
        }

        // Resets the movement state so the next onCameraChange starts the animation again, then
        // reverse-geocodes the new centre.
        cameraChanging = false
        view.stopRefreshAnim()
        view.showTopMsg(getTitleText())
        if (aMap.cameraPosition != null) {
            doRegeocodeQuery(toLatLonPoint(aMap.cameraPosition.target))
        }
        skipCameraFinish = false
        cameraPosition?.run {
            vehiclePolygon?.let {
                val result = it.contains(target)
                getView().onPositionInPolygon(result)
                // Outside the polygon, the title set above is replaced by an out-of-area tip
                // chosen by search type.
                if (!result) {
                    val outAreaTips = when (searchType) {
                        SearchType.START.type -> R.string.poi_tips_not_in_area_on
                        SearchType.END.type -> R.string.poi_tips_not_in_area_off
                        else -> R.string.poi_tips_not_in_area
                    }
                    getView().showTopMsg(getString(outAreaTips))
                }
            }
        }

    }

    /**
     * Only a successful search acts, and it uses the last address in the list. It falls back to
     * the current location, as initView does, when there is no address or no POI service; a failed
     * search is ignored.
     */
    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, resultID: Int) {
        if (resultID == AMapException.CODE_AMAP_SUCCESS) {
            var hasView = false

            geocodeResult?.geocodeAddressList?.takeIf { it.isNotEmpty() }?.last()?.run {
                if (isCarpool) {
                    moveCamera(latLonPoint.latitude, latLonPoint.longitude, getAMap())
                    hasView = true
                } else {
                    getMapPoiService()?.let {
                        it.moveToLocation(latLonPoint.latitude, latLonPoint.longitude)
                        hasView = true
                    }
                }
            }

            if (hasView.not()) {
                if (isCarpool) {
                    onPoiListRefresh()
                } else {
                    onConfirm()
                }
            }
        }

    }

    /**
     * Results from the AMap reverse geocoder. A failure with a retryable code is fetched again
     * through PoiMapManager and handed back to this method as a success. The error exposure at the
     * end still runs for that first failure, so a retried failure is both reported and retried.
     */
    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, resultID: Int) {
        if (resultID != AMapException.CODE_AMAP_SUCCESS) {
            if (PoiMapManager.isRetryErrorCode(resultID) && regeocodeResult != null) {
                coroutine.launch {
                    val result = PoiMapManager.getRegeoCodeResult(regeocodeResult.regeocodeQuery.point.longitude, regeocodeResult.regeocodeQuery.point.latitude)
                    onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS)
                }
            }
        } else if (regeocodeResult != null) {
            var latitude = regeocodeResult.regeocodeQuery.point.latitude
            var longitude = regeocodeResult.regeocodeQuery.point.longitude

            // The first POI's title wins; the formatted address is used only when there are no
            // POIs.
            var addressName = regeocodeResult.regeocodeAddress.pois.firstOrNull()?.title
                ?: regeocodeResult.regeocodeAddress.formatAddress
            val formatAddress = regeocodeResult.regeocodeAddress.formatAddress
            val cityCode = regeocodeResult.regeocodeAddress.cityCode
            val adCode = regeocodeResult.regeocodeAddress.adCode
            // Despite its name, province holds the district, and it serves as the fallback
            // wherever the city name is empty.
            val province = regeocodeResult.regeocodeAddress.district
            val city = regeocodeResult.regeocodeAddress.city
            val cityName = if (TextUtils.isEmpty(city)) regeocodeResult.regeocodeAddress.district else city

            val poiId = regeocodeResult.regeocodeAddress.pois.firstOrNull()?.poiId

            //拿第一个商圈作为商圈名字
            val businessAreaName = regeocodeResult.regeocodeAddress.businessAreas.firstOrNull()?.name ?: ""

            // Needs both an attached manager and a remembered spot; then the spot's title and
            // coordinates replace the geocoded ones, with 0.0 for a missing location.
            val isRecommend = recommendSpotManager?.run { isAttached && recommendSpot != null } == true
            if (isRecommend) {
                addressName = recommendSpot?.title ?: ""
                latitude = recommendSpot?.location?.latitude ?: 0.0
                longitude = recommendSpot?.location?.longitude ?: 0.0
            }

            // Null when no polygon exists, and the fallback below then applies. Inside the
            // polygon, the text from the last 市 onward is dropped and the area name is appended;
            // for example "AB市C" becomes "AB" plus areaName. Outside, it is the city name, or the
            // district when the city name is empty.
            val adCodeDisplay = vehiclePolygon?.run {
                if (contains(LatLng(latitude, longitude))) {
                    val cityDisplayName = cityName.substringBeforeLast('市').takeIf { it.isNotEmpty() } ?: province
                    return@run cityDisplayName + (areaInfo?.areaName ?: "")
                }
                cityName.takeIf { it.isNotEmpty() } ?: province
            }

            view.showAddrMsg(adCodeDisplay ?: cityName.takeIf { it.isNotEmpty() } ?: province, addressName, formatAddress)

            val longitudeStr = longitude.toString()
            val latitudeStr = latitude.toString()
            val isOpenCity = cityInfo?.cityCode == LocationManager.getInstance().cityCode
            val isInArea = regeocodeResult.regeocodeAddress.createPointKindLoc(isRecommend)
            selectedResult = SearchResultItem(formatAddress, addressName, 0, longitudeStr, latitudeStr, adCode, province, cityCode, cityName, isOpen = isOpenCity,
                recommend = isRecommend, businessAreaName = businessAreaName, isInVehiclePolygon = isInArea, poiId = poiId ?: "")
            PoiMiddleUbt.trackClick(
                PoiPageClickUbtLogValues.CLICK_PAX_SEARCH_MAP_DROP,
                getExposureParams(),
                getTrackParams(),
                "POI_lat" to (selectedResult?.lat ?: ""),
                "POI_lon" to (selectedResult?.lng ?: ""),
                "POI_name" to (selectedResult?.name ?: ""),
                "POI_id" to (selectedResult?.poiId ?: "")
            )
        }
        // Sent for every non-success code, including codes that were retried above.
        if (resultID != AMapException.CODE_AMAP_SUCCESS) {
            PoiMiddleUbt.trackExpose(
                PoiMiddleExposeUbtValues.HITCH_DEV_AMAP_ERROR_EXPOSE,
                getExposureParams(),
                getTrackParams(),
                "errorScene" to "3",
                "errorCode" to resultID.toString()
            )
        }
    }

    /**
     * The first touch turns auto-attach back on after initView turned it off for a carpool jump;
     * later touches change nothing.
     */
    override fun onTouch(event: MotionEvent?) {
        if (!autoAttachEnabled) {
            autoAttachEnabled = true
            recommendSpotManager?.setAutoAttachEnable(true)
        }
    }

    /**
     * Cleared only by initView's carpool branch and set again only by onTouch.
     */
    private var autoAttachEnabled = true

    /**
     * Unknown types, including 0 from a missing config, get an empty title.
     */
    private fun getTitleText(): String {
        return when (searchType) {
            SearchType.START.type -> {
                getString(R.string.poi_from_where)
            }
            SearchType.END.type -> {
                getString(R.string.poi_to_where)
            }
            SearchType.HOME.type -> {
                getString(R.string.poi_input_home_address)
            }
            SearchType.COMPANY.type -> {
                getString(R.string.poi_input_company_address)
            }
            SearchType.EXPRESS_START.type -> {
                getString(R.string.poi_start_address)
            }
            SearchType.EXPRESS_END.type -> {
                getString(R.string.poi_end_address)
            }
            else -> ""
        }
    }

    /**
     * 高德逆地理编码
     * */
    suspend fun regeocodeAndShow(point: LatLonPoint, radius: Float = 200f) {
        // Reverse geocode of the camera centre within radius (200 by default). Here success is
        // errorCode 0; a missing errorInfo is treated as an error and reported as code 0, and
        // selectedResult then stays as it was.
        val reGeocodeResult = PoiLbsManager.getRegeocodeResult(context, point.latitude, point.longitude, radius, "SearchAddrMapPresenterImpl")

        if (reGeocodeResult.errorInfo?.errorCode != 0) {
            PoiMiddleUbt.trackExpose(
                PoiMiddleExposeUbtValues.HITCH_DEV_AMAP_ERROR_EXPOSE,
                getExposureParams(),
                getTrackParams(),
                "errorScene" to "3",
                "errorCode" to (reGeocodeResult.errorInfo?.errorCode ?: 0).toString()
            )
            return
        }
        // No address means a silent return with no view update.
        val reGeocodeAddress = reGeocodeResult.reGeoAddress ?: return

        // Coordinates come from the query point, not from the result, and fall back to 0.0 when
        // missing.
        var latitude = reGeocodeResult.reGeoQuery?.point?.lat ?: 0.0
        var longitude = reGeocodeResult.reGeoQuery?.point?.lng ?: 0.0
        var addressName = reGeocodeAddress.pois?.firstOrNull()?.name ?: reGeocodeAddress.formatAddress
        val formatAddress = reGeocodeAddress.formatAddress
        val cityCode = reGeocodeAddress.cityCode
        val adCode = reGeocodeAddress.adCode
        val province = reGeocodeAddress.district
        val cityName = if (TextUtils.isEmpty(reGeocodeAddress.cityName)) reGeocodeAddress.district else reGeocodeAddress.cityName
        val poiId = reGeocodeAddress.pois?.firstOrNull()?.poiID

        //拿第一个商圈作为商圈名字
        val businessAreaName = reGeocodeAddress.businessAreas?.firstOrNull()?.name ?: ""

        // Same spot override, display-name and polygon rules as onRegeocodeSearched, applied to
        // the PoiLbsManager result types.
        val isRecommend = recommendSpotManager?.run { isAttached && recommendSpot != null } == true
        if (isRecommend) {
            addressName = recommendSpot?.title ?: ""
            latitude = recommendSpot?.location?.latitude ?: 0.0
            longitude = recommendSpot?.location?.longitude ?: 0.0
        }

        val adCodeDisplay = vehiclePolygon?.run {
            if (contains(LatLng(latitude, longitude))) {
                val cityDisplayName = cityName.substringBeforeLast('市').takeIf { it.isNotEmpty() } ?: province
                return@run cityDisplayName + (areaInfo?.areaName ?: "")
            }
            cityName.takeIf { it.isNotEmpty() } ?: province
        }

        view.showAddrMsg(adCodeDisplay ?: cityName.takeIf { it.isNotEmpty() } ?: province, addressName, formatAddress)

        val longitudeStr = longitude.toString()
        val latitudeStr = latitude.toString()
        val isOpenCity = cityInfo?.cityCode == LocationManager.getInstance().cityCode
        // Unlike onRegeocodeSearched, this path uses createHLPointKindLoc for isInVehiclePolygon.
        val isInArea = reGeocodeAddress.createHLPointKindLoc(isRecommend)
        selectedResult = SearchResultItem(formatAddress, addressName, 0, longitudeStr, latitudeStr, adCode, province, cityCode, cityName, isOpen = isOpenCity,
            recommend = isRecommend, businessAreaName = businessAreaName, isInVehiclePolygon = isInArea, poiId = poiId ?: "")
        // Every successful reverse geocode sends the map-drop event with the final coordinates,
        // including those taken from a spot.
        PoiMiddleUbt.trackClick(
            PoiPageClickUbtLogValues.CLICK_PAX_SEARCH_MAP_DROP,
            getExposureParams(),
            getTrackParams(),
            "POI_lat" to (selectedResult?.lat ?: ""),
            "POI_lon" to (selectedResult?.lng ?: ""),
            "POI_name" to (selectedResult?.name ?: ""),
            "POI_id" to (selectedResult?.poiId ?: "")
        )
    }

    /**
     * Decides whether the top bubble is shown; only START and END show it.
     */
    private fun isStartOrEndType() = searchType == SearchType.START.type || searchType == SearchType.END.type

    /**
     * START and END get hint wording that differs from their titles; the other types reuse the
     * title string, and unknown types get an empty hint.
     */
    private fun getHintText(): String {
        return when (searchType) {
            SearchType.START.type -> {
                getString(R.string.poi_to_hint_from_where)
            }
            SearchType.END.type -> {
                getString(R.string.poi_to_tips_to_where)
            }
            SearchType.HOME.type -> {
                getString(R.string.poi_input_home_address)
            }

            SearchType.COMPANY.type -> {
                getString(R.string.poi_input_company_address)
            }
            SearchType.EXPRESS_START.type -> {
                getString(R.string.poi_start_address)
            }
            SearchType.EXPRESS_END.type -> {
                getString(R.string.poi_end_address)
            }
            else -> ""
        }
    }

    /**
     * "1" only while a spot is attached and remembered; non-START searches have no manager and
     * always get "0".
     */
    fun getRecommendFlag(): String {
        return if (recommendSpotManager?.run { isAttached && recommendSpot != null } == true) "1" else "0"
    }

}
