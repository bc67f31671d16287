/*
 * Runs a map-based address picker: the user pans the map, and when the camera settles the center
 * point is reverse-geocoded into a SearchResultItem that confirm and the other exits hand back to
 * the caller as an activity result. search() must store the type, history, city and extra params
 * before onStart(), because onStart() reads them. It uses them to choose the first camera target
 * (history point, geocoded city or current location) and to decide whether recommended spots are
 * set up, which happens only for START. Camera callbacks drive the view's refresh animation and
 * feed the recommend-spot manager. Whether that manager is attached decides if the selection takes
 * the spot's title and coordinates.
 */
package com.cytavel.middle.poi_bundle.searchaddress.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeQuery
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
import com.cytavel.middle.poi_bundle.PoiLbsManager
import com.cytavel.middle.poi_bundle.manager.PoiMapManager
import com.cytavel.middle.poi_bundle.searchaddress.model.ActionType
import com.cytavel.middle.poi_bundle.searchaddress.model.CityInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchConstants
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchHisInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultParams
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchType
import com.cytavel.middle.poi_bundle.ubt.PoiMiddleExposeUbtValues
import com.cytavel.middle.poi_bundle.ubt.PoiMiddleUbt
import com.cytavel.middle.poi_bundle.ubt.PoiPageClickUbtLogValues
import com.cytavel.middle.poi_bundle.utils.createHLPointKindLoc
import com.cytavel.middle.poi_bundle.utils.createPointKindLoc
import com.cytavel.publicbundle.utils.JsonUtils

import java.util.HashMap

import kotlinx.coroutines.launch

/**
 * Acts as its own camera, touch and geocode listener; onStart registers it on the AMap and on the
 * GeocodeSearch, and onDestroy releases the map helpers and pending location listeners.
 */
class SearchAddrMapPresenterImpl(mContext: Context, view: SearchAddrMapPresenter.View, aMap: AMap) :
    AbstractMustLoginPresenter(mContext, view), AMap.OnCameraChangeListener, AMap.OnMapTouchListener, GeocodeSearch.OnGeocodeSearchListener, IMapExecute.OnMapExecuteCameraListener,
    SearchAddrMapPresenter {

    companion object {
        /**
         * Every moveCamera call uses this zoom, whether it comes from the history point, a
         * location fix or a geocoded city.
         */
        const val DEFAULT_ZOOM = 17f
    }

    /**
     * Created in onStart and released in onDestroy.
     */
    private var mapManager: MapManager? = null
    /**
     * Lets onCameraChange start the refresh animation once per gesture; onCameraChangeFinish
     * resets it.
     */
    private var cameraChanging = false
    /**
     * Set only when searchType is START, so for other types every recommend-spot call here is a
     * null-safe no-op.
     */
    private var recommendSpotManager: RecommendSpotManager? = null
    /**
     * The last spot attached with a non-empty title, cleared when attaching fails; a selection
     * counts as recommended only while this is set and the manager reports isAttached.
     */
    private var recommendSpot: RecommendSpotInfo? = null
    /**
     * Raw SearchType.type value copied in search(); defaults to 0.
     */
    private var searchType = 0
    private var historyInfo: SearchHisInfo? = null
    private var cityInfo: CityInfo? = null
    /**
     * getCityMap copies it, key by key, into every tracking call.
     */
    private var extraParams: Map<String, String>? = null

    var view: SearchAddrMapPresenter.View = view
    var aMap: AMap = aMap
    /**
     * The GeocodeSearch is only built when getGeocodeSearch is first called.
     */
    private val geocoderSearchLazy = lazy { GeocodeSearch(context) }
    private var selectedItem: SearchResultItem? = null
    /**
     * True until the first onCameraChangeFinish, so the initial camera move is never logged as
     * moving away from a recommended point.
     */
    private var firstCameraChange = true
    /**
     * Cleared when initView jumps to a saved history point, and initRecommendSpot runs after
     * initView and passes the value on; the first map touch turns auto-attach back on.
     */
    private var autoAttachEnabled = true
    /**
     * Kept together with the fail listener so that a pending locate request can be unregistered
     * from the LocationManager singleton.
     */
    private var locationChangedListener: LocationSource.OnLocationChangedListener? = null
    private var locationFailListener: LocationManager.OnLocationFailListener? = null

    /**
     * Does nothing for a listener that is already null; afterwards no locate callback from an
     * earlier call can reach this presenter.
     */
    private fun removeLocateListeners() {
        locationChangedListener?.let { LocationManager.getInstance().removeLocationChangedListener(it) }
        locationFailListener?.let { LocationManager.getInstance().removeLocationFailListener(it) }
        locationChangedListener = null
        locationFailListener = null
    }

    private fun LatLng.toLatLonPoint(): LatLonPoint {
        return LatLonPoint(latitude, longitude)
    }

    /**
     * Wraps raw coordinates and always uses DEFAULT_ZOOM.
     */
    private fun moveCamera(latitude: Double, longitude: Double, aMap: AMap) {
        animateCameraTo(LatLng(latitude, longitude), aMap, DEFAULT_ZOOM)
    }

    /**
     * Animates over 800 ms; if the animation is cancelled, onCancel jumps straight to the same
     * center and zoom, so the camera still ends on the target. A null point or map does nothing.
     */
    private fun animateCameraTo(mapLatLng: LatLng?, mapView: AMap?, toZoom: Float) {
        mapLatLng?.let { center ->
            mapView?.let { map ->
                map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        center,
                        toZoom
                    ), 800, object : AMap.CancelableCallback {
                        override fun onFinish() {
                        }

                        override fun onCancel() {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, toZoom))
                        }
                    }
                )
            }
        }
    }

    /**
     * Runs the suspend lookup on the presenter's coroutine scope; when that scope is null the safe
     * call skips the request and the selection is not updated.
     */
    private fun requestRegeocode(point: LatLonPoint) {
        coroutine?.launch {
            getRegeocodeResult(point)
        }
    }

    /**
     * A null action falls back to SEARCH_CANCEL. The result code is always RESULT_OK, so callers
     * tell outcomes apart by params.action under the extra key.
     */
    private fun finishWithResult(action: Int?, selectedItem: SearchResultItem?) {
        view.apply {
            val params = SearchResultParams().apply {
                this.action = action ?: ActionType.SEARCH_CANCEL.type
                searchResult = selectedItem
            }
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("key.search.result.params", params)
            })
            finish()
        }
    }

    private fun getGeocodeSearch(): GeocodeSearch {
        return geocoderSearchLazy.value
    }

    /**
     * Picks the first camera target in a fixed priority order. A history point with non-zero lat
     * and lng wins and disables auto-attach. Next is a city whose code differs from the located
     * city, which is geocoded by name with the answer handled in onGeocodeSearched. Otherwise the
     * current location is used. Example: history lat 0.0 fails the check, so the city or the
     * location decides.
     */
    private fun initView() {
        view.apply {
            onTopBobbleShow(isStartOrEnd())
            onInitText(getHintText(), getConfirmText())
            showTopMsg(getHintText())
        }

        // A zero in either coordinate makes the history entry count as having no point.
        if (historyInfo != null && historyInfo!!.lat != 0.0 && historyInfo!!.lng != 0.0) {
            autoAttachEnabled = false
            moveCamera(historyInfo?.lat ?: 0.0, historyInfo?.lng ?: 0.0, aMap)
        } else if (cityInfo != null && LocationManager.getInstance().cityCode != cityInfo?.cityCode) {
            getGeocodeSearch().getFromLocationNameAsyn(GeocodeQuery(cityInfo?.cityName, cityInfo?.cityCode))
        } else {
            locate()
        }
    }

    /**
     * The top bubble is shown only for START and END.
     */
    private fun isStartOrEnd(): Boolean {
        return searchType == SearchType.START.type || searchType == SearchType.END.type
    }

    /**
     * Any type without a branch gets an empty hint.
     */
    private fun getHintText(): String {
        return if (searchType == SearchType.START.type) {
            getString(R.string.poi_to_hint_from_where)
        } else if (searchType == SearchType.END.type) {
            getString(R.string.poi_to_tips_to_where)
        } else if (searchType == SearchType.HOME.type) {
            getString(R.string.poi_input_home_address)
        } else if (searchType == SearchType.COMPANY.type) {
            getString(R.string.poi_input_company_address)
        } else if (searchType == SearchType.EXPRESS_START.type) {
            getString(R.string.poi_start_address)
        } else if (searchType == SearchType.EXPRESS_END.type) {
            getString(R.string.poi_end_address)
        } else {
            ""
        }
    }

    /**
     * START and END get their own confirm labels; every other type shares the generic one.
     */
    private fun getConfirmText(): String {
        return if (searchType == SearchType.START.type) {
            getString(R.string.poi_confirm_from_where_new)
        } else if (searchType == SearchType.END.type) {
            getString(R.string.poi_confirm_to_where_new)
        } else {
            getString(R.string.poi_confirm_select)
        }
    }

    /**
     * Sends the displayed spots as JSON under display_point, or an empty string when toJson
     * returns null.
     */
    private fun trackRecommendExpose() {
        val list = RecommendSpotHelper.getRecommendUbtList(recommendSpotManager)
        PoiMiddleUbt.trackExpose(
            PoiMiddleExposeUbtValues.MAP_SEARCH_RECOMMEND_STARTING_POINT, getCityMap(), getHistoryMap(),
            "display_point" to (JsonUtils.toJson(list) ?: "")
        )
    }

    /**
     * Searches within a 200 radius, keeps at most 3 spots and turns off business-area adsorption.
     * The auto-attach flag is copied as it stands when onStart calls this.
     */
    private fun initRecommendSpot() {
        val options = RecommendSpotOptions().apply {
            textColor(ContextCompat.getColor(context, R.color.poi_color_0278ff))
            breatheCircleColor(ContextCompat.getColor(context, R.color.poi_color_800278FF))
        }

        recommendSpotManager = MapFactory.createRecommendSpotManager(context, aMap, options).apply {
            setRecommendSpotSearchRadius(200)
            setSpotCount(3)
            setAutoAttachEnable(autoAttachEnabled)
            setBusinessAreaAdsorbEnable(false)
            setAttachDistance(SearchConstants.RECOMMAND_ADDR_ATTACH_DISTANCE, 1)

            setAttachRecommendSpotCallback(object : RecommendSpotManager.AttachRecommendSpotCallback {
                // A spot with a null or empty title leaves the earlier recommendSpot in place; the
                // exposure is tracked either way.
                override fun attachedRecommendSpot(recommendSpot: RecommendSpotInfo?) {
                    if (!recommendSpot?.title.isNullOrEmpty()) {
                        this@SearchAddrMapPresenterImpl.recommendSpot = recommendSpot
                    }
                    trackRecommendExpose()
                }

                // When attaching fails it clears the spot and reverse-geocodes the current camera
                // target itself, so the selection falls back to the plain address.
                override fun attachedRecommendSpotFailed(addr: RegeocodeAddress?) {
                    this@SearchAddrMapPresenterImpl.recommendSpot = null
                    requestRegeocode(this@SearchAddrMapPresenterImpl.aMap.cameraPosition.target.toLatLonPoint())
                    trackRecommendExpose()
                }
            })
        }
    }

    /**
     * Any executed camera move stops the refresh animation straight away.
     */
    override fun onMapExecuteCameraMoveStart() {
        view.stopRefreshAnim()
    }

    /**
     * Only stores its arguments; nothing else happens until onStart reads them.
     */
    override fun search(type: Int, hisInfo: SearchHisInfo?, cityInfo: CityInfo?, extraParams: Map<String, String>?) {
        searchType = type
        historyInfo = hisInfo
        this.cityInfo = cityInfo
        this.extraParams = extraParams
    }

    /**
     * gsFrom true starts the animation at once; otherwise startRefreshAnimFormTime is given 1000.
     * It is skipped once the presenter is destroyed.
     */
    override fun onCameraMoveEnd(gsFrom: Boolean) {
        if (isDestroy()) {
            return
        }

        if (gsFrom) {
            view.startRefreshAnim()
        } else {
            view.startRefreshAnimFormTime(1000)
        }
    }

    override fun onCameraTarget(tile: String?): Boolean {
        return false
    }

    override fun onCameraIdle(): Boolean {
        return false
    }

    /**
     * The listeners are in place before initView moves the camera. Recommend spots are set up
     * last, only for START, after initView has settled autoAttachEnabled.
     */
    override fun onStart() {
        mapManager = MapManager(context, aMap, true)
        aMap.setOnCameraChangeListener(this)
        aMap.setOnMapTouchListener(this)
        aMap.setLocationSource(null)
        initView()
        getGeocodeSearch().setOnGeocodeSearchListener(this)
        if (searchType == SearchType.START.type) {
            initRecommendSpot();
        }
    }

    /**
     * Does nothing until a reverse geocode has filled selectedItem. The result is set before
     * tracking, and tracking still reads the same item; user_search_type is always sent as 3.
     */
    override fun onConfirmClick() {
        if (selectedItem == null) {
            return
        }

        finishWithResult(ActionType.SEARCH_FINISH.type, selectedItem)
        PoiMiddleUbt.trackClickHash(
            PoiPageClickUbtLogValues.CLICK_PAX_SEARCH_CONFIRM_CLICK, getCityMap(), getHistoryMap(),
            HashMap<String, String>().apply {
                put("POI_name", selectedItem?.name ?: "")
                put("POI_id", selectedItem?.poiId ?: "")
                put("POI_lon", selectedItem?.lng ?: "")
                put("POI_lat", selectedItem?.lat ?: "")
                put("GPS_address", JsonUtils.toJson(LocationManager.getInstance().formatAddress) ?: "")
                put("user_search_type", "3")
                put("now_recommend_point", getRecommendPointState()) // 0-没有 1-有
            }
        )
    }

    /**
     * Returns SEARCH_ADDRESS with the current selection, which may still be null.
     */
    override fun onHintClick() {
        PoiMiddleUbt.trackClickHash(
            PoiPageClickUbtLogValues.CLICK_ADDRESS_INPUT_CLICK, getCityMap(), getHistoryMap(), HashMap<String, String>()
        )
        finishWithResult(ActionType.SEARCH_ADDRESS.type, selectedItem)
    }

    /**
     * Returns SEARCH_CITY with the current selection, which may still be null.
     */
    override fun onCityClick() {
        PoiMiddleUbt.trackClickHash(
            PoiPageClickUbtLogValues.CLICK_CITY_INPUT_CLICK, getCityMap(), getHistoryMap(), HashMap<String, String>()
        )

        finishWithResult(ActionType.SEARCH_CITY.type, selectedItem)
    }

    /**
     * Finishes with SEARCH_CANCEL and no item, yet the tracked word fields come from the current
     * selection. Example: a selection named with 5 characters sends input_word_number 5.
     */
    override fun clearHistory() {
        finishWithResult(ActionType.SEARCH_CANCEL.type, null)
        PoiMiddleUbt.trackClickHash(
            PoiPageClickUbtLogValues.CLICK_PAX_SEARCH_CANCEL_CLICK, getCityMap(), getHistoryMap(),
            HashMap<String, String>().apply {
                val name = selectedItem?.name ?: ""
                put("input_word_content", name)
                put("city_name", selectedItem?.cityName ?: "")
                put("input_word_number", "${name.length}")
            }
        )
    }

    /**
     * A cached location moves the camera at once. Without one, the camera waits for the next fix,
     * or the view is told that locating failed.
     */
    override fun locate() {
        val location: Location? = LocationManager.getInstance().currentAMapLocation

        if (location != null) {
            moveCamera(location.latitude, location.longitude, aMap)
        } else {
            // Both listeners are removed on the first callback of either, so a location fix moves
            // the camera only once per call.
            removeLocateListeners()
            // The earlier pair was cleared just above, so repeated locate calls leave at most one
            // pair registered.
            val changedListener = object : LocationSource.OnLocationChangedListener {
                override fun onLocationChanged(location: Location) {
                    removeLocateListeners()
                    moveCamera(location.latitude, location.longitude, aMap)
                }
            }
            locationChangedListener = changedListener
            LocationManager.getInstance().addLocationChangedListener(changedListener)

            val failListener = object : LocationManager.OnLocationFailListener {
                override fun onLocationFail(code: Int, msg: String) {
                    removeLocateListeners()
                    // On failure the camera stays where it is and the view decides what to show.
                    view.onLocationFail()
                }
            }
            locationFailListener = failListener
            LocationManager.getInstance().addLocationFailListener(failListener)
        }
    }

    override fun getSelectedItem(): SearchResultItem? {
        return selectedItem
    }

    /**
     * Builds a fresh map each call holding only search_type.
     */
    override fun getHistoryMap(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("search_type", "$searchType")
        }
    }

    /**
     * Returns an empty map when extraParams is null; each call builds a new map, so callers may
     * change it.
     */
    override fun getCityMap(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            extraParams?.run {
                forEach {
                    put(it.key, it.value)
                }
            }
        }
    }

    /**
     * Non-START screens always get 0, because their manager is null.
     */
    fun getRecommendPointState(): String {
        return if (recommendSpotManager?.isAttached() == true && recommendSpot != null) "1" else "0"
    }

    /**
     * Only the first change of a gesture starts the animation. The top message switches to the
     * select-start tip while the business type is 1, and every change is forwarded to the
     * recommend manager.
     */
    override fun onCameraChange(cameraPosition: CameraPosition?) {
        if (!cameraChanging) {
            cameraChanging = true
            view.startRefreshAnim()
        }
        view.showTopMsg(if (view.getBusinessType() == 1) getString(
            R.string.poi_tips_select_start_addr
        ) else getHintText())
        recommendSpotManager?.onCameraChange(cameraPosition)
    }

    /**
     * The move-away event is logged from the old selection before the new reverse geocode replaces
     * it. firstCameraChange is cleared last, so the opening move is never counted.
     */
    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        if (!firstCameraChange && selectedItem?.recommend == true) {
            val logValues = PoiPageClickUbtLogValues.MAP_SEARCH_MOVE_FROM_RECOMMEND_STARTING_POINT
            PoiMiddleUbt.trackClick(
                logValues, getCityMap(), getHistoryMap(),
                "lat" to (selectedItem?.lat ?: ""),
                "lon" to (selectedItem?.lng ?: ""),
                "POI_name" to (selectedItem?.name ?: ""),
                "POI_id" to (selectedItem?.poiId ?: "")
            )
        }
        cameraChanging = false
        view.stopRefreshAnim()
        view.showTopMsg(getHintText())
        // The lookup is asynchronous, so selectedItem keeps its old value until getRegeocodeResult
        // finishes.
        if (aMap.cameraPosition != null) {
            requestRegeocode(aMap.cameraPosition.target.toLatLonPoint())
        }
        recommendSpotManager?.onCameraChangeFinish(cameraPosition)
        firstCameraChange = false
    }

    /**
     * Removing the locate listeners stops a late fix from moving the camera of a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeLocateListeners()
        mapManager?.release()
        recommendSpotManager?.destroy()
    }

    /**
     * Handles the city lookup started in initView and centers on the last returned address. A
     * success with no usable address falls back to locate(); non-success codes do nothing.
     */
    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            var hasResult = false

            if ((geocodeResult != null) && (geocodeResult.geocodeAddressList != null) && geocodeResult.geocodeAddressList.isNotEmpty()) {
                val last = geocodeResult.geocodeAddressList.last()
                if (last != null) {
                    moveCamera(last.latLonPoint.latitude, last.latLonPoint.longitude, aMap)
                    hasResult = true
                }
            }

            if (!hasResult) {
                locate()
            }
        }
    }

    /**
     * The name is the first POI title, or the formatted address when there are no POIs. When a
     * spot is attached, its title and location replace the name and the queried coordinates.
     * Example: queried at 31.201,121.402 with a spot at 31.2,121.4 gives lng "121.4" and lat
     * "31.2". An empty city shows the district instead.
     */
    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            regeocodeResult?.run {
                var latitude = regeocodeQuery.point.latitude
                var longitude = regeocodeQuery.point.longitude
                val address = regeocodeAddress.pois.firstOrNull()?.title ?: regeocodeAddress.formatAddress
                val formatAddr = regeocodeAddress.formatAddress
                val cityCode = regeocodeAddress.cityCode
                val adCode = regeocodeAddress.adCode
                val district = regeocodeAddress.district
                val city = regeocodeAddress.city
                val poiId = regeocodeAddress.pois.firstOrNull()?.poiId ?: ""
                val businessArea = regeocodeAddress.businessAreas.firstOrNull()?.name ?: ""
                val isRecommend = recommendSpotManager?.isAttached() == true && recommendSpot != null
                val recommendAddress: String
                if (isRecommend) {
                    recommendAddress = recommendSpot?.title ?: ""
                    latitude = recommendSpot?.location?.latitude ?: 0.0
                    longitude = recommendSpot?.location?.longitude ?: 0.0
                } else {
                    recommendAddress = address
                }

                view.showAddrMsg(if (city.isNotEmpty()) city else district, recommendAddress, formatAddr)
                selectedItem = SearchResultItem(
                    formatAddr,
                    if (isRecommend) recommendAddress else address,
                    0,
                    longitude.toString(),
                    latitude.toString(),
                    adCode,
                    district,
                    cityCode,
                    city,
                    poiId = poiId,
                    isOpen = cityInfo?.cityCode == LocationManager.getInstance().cityCode,
                    recommend = isRecommend,
                    businessAreaName = businessArea,
                    isInVehiclePolygon = regeocodeAddress.createPointKindLoc(isRecommend)
                )
                PoiMiddleUbt.trackClick(
                    PoiPageClickUbtLogValues.CLICK_PAX_SEARCH_MAP_DROP, getCityMap(), getHistoryMap(),
                    "POI_lat" to (selectedItem?.lat ?: ""),
                    "POI_lon" to (selectedItem?.lng ?: ""),
                    "POI_name" to (selectedItem?.name ?: ""),
                    "POI_id" to (selectedItem?.poiId ?: "")
                )
            }
        } else if (PoiMapManager.isRetryErrorCode(rCode) && regeocodeResult != null) {
            coroutine.launch {
                val lng = regeocodeResult.regeocodeQuery.point.longitude
                val lat = regeocodeResult.regeocodeQuery.point.latitude
                val result = PoiMapManager.getRegeoCodeResult(lng, lat)
                onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS)
            }
        }

        // Any non-success code is reported, including ones that were retried above.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            PoiMiddleUbt.trackExpose(
                PoiMiddleExposeUbtValues.HITCH_DEV_AMAP_ERROR_EXPOSE, getCityMap(), getHistoryMap(),
                "errorScene" to "3", "errorCode" to "$rCode"
            )
        }
    }

    /**
     * Maps the PoiLbsManager result into the selection, the same way onRegeocodeSearched does.
     * Only errorCode 0 counts as success. A null errorInfo is treated as failure and is reported
     * with code 0.
     */
    suspend fun getRegeocodeResult(point: LatLonPoint, radius: Float = 200f) {
        val ret = PoiLbsManager.getRegeocodeResult(context, point.latitude, point.longitude, radius, "SearchAddrMapPresenterImpl")
        if (ret.errorInfo?.errorCode == 0) {
            ret.reGeoAddress?.run {
                // A missing query point gives 0.0, unless a recommended spot replaces the
                // coordinates below.
                var latitude = ret.reGeoQuery?.point?.lat ?: 0.0
                var longitude = ret.reGeoQuery?.point?.lng ?: 0.0
                val address = pois.firstOrNull()?.name ?: formatAddress
                val formatAddr = formatAddress
                val cityCode = this.cityCode
                val adCode = this.adCode
                val district = this.district
                val city = cityName
                val poiId = pois.firstOrNull()?.poiID ?: ""
                val businessArea = businessAreas.firstOrNull()?.name ?: ""
                val isRecommend = recommendSpotManager?.isAttached() == true && recommendSpot != null
                val recommendAddress: String
                if (isRecommend) {
                    recommendAddress = recommendSpot?.title ?: ""
                    latitude = recommendSpot?.location?.latitude ?: 0.0
                    longitude = recommendSpot?.location?.longitude ?: 0.0
                } else {
                    recommendAddress = address
                }

                view.showAddrMsg(
                    if (city.isNotEmpty()) city else district, recommendAddress, formatAddr)
                selectedItem = SearchResultItem(
                    formatAddr,
                    if (isRecommend) recommendAddress else address,
                    0,
                    longitude.toString(),
                    latitude.toString(),
                    adCode,
                    district,
                    cityCode,
                    city,
                    poiId = poiId,
                    isOpen = cityInfo?.cityCode == LocationManager.getInstance().cityCode,
                    recommend = isRecommend,
                    businessAreaName = businessArea,
                    isInVehiclePolygon = createHLPointKindLoc(isRecommend)
                )
                PoiMiddleUbt.trackClick(
                    PoiPageClickUbtLogValues.CLICK_PAX_SEARCH_MAP_DROP, getCityMap(), getHistoryMap(),
                    "POI_lat" to (selectedItem?.lat ?: ""),
                    "POI_lon" to (selectedItem?.lng ?: ""),
                    "POI_name" to (selectedItem?.name ?: ""),
                    "POI_id" to (selectedItem?.poiId ?: "")
                )
            }
        } else {
            PoiMiddleUbt.trackExpose(
                PoiMiddleExposeUbtValues.HITCH_DEV_AMAP_ERROR_EXPOSE, getCityMap(), getHistoryMap(),
                "errorScene" to "3", "errorCode" to "${ret.errorInfo?.errorCode ?: 0}"
            )
        }
    }

    /**
     * After a jump to a history point, the first touch lets the recommend manager attach again;
     * later touches change nothing.
     */
    override fun onTouch(event: MotionEvent?) {
        if (!autoAttachEnabled) {
            autoAttachEnabled = true
            recommendSpotManager?.setAutoAttachEnable(true)
        }
    }
}
