/*
 * Exposes POI search, geocoding, network state, distance and city-check operations under the
 * "poiModule" service name. Each annotated method reads its inputs from the ServiceEntity params
 * map, falling back to defaults, and either answers through the entity's callback or passes the
 * entity on to a coroutine helper. The three search methods read almost the same params and build
 * an HLPoiQueryParams that differs only in poiSearchType and the geofence fields, then launch
 * their helper on the shared CoroutineSupport field. The geocoding methods launch instead on the
 * activity's lifecycleScope when there is one. The rest answer synchronously.
 */
package com.cytavel.middle.poi_bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.hiubt.utils.NetworkUtil
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler
import com.cytavel.sparrow_gateway.reflections.FlutterServiceManager
import com.cytavel.sparrow_invocation.exception.SparrowExceptionService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@SparrowService("poiModule")
class PoiSparrowService: BaseSparrowService(), SparrowExceptionService {

    /**
     * Shared by the three search methods to launch their suspend helpers, rather than using the
     * activity's lifecycleScope as the geocoding methods do.
     */
    var coroutine: CoroutineSupport = CoroutineSupport()

    override fun onException(name: String?, message: String?) {
        TODO("Not yet implemented")
    }

    /**
     * 地理围栏搜索poi
     */
    @SparrowMethod("carPoolPoiSearch")
    fun carPoolPoiSearch(serviceEntity: ServiceEntity) {
        // Each param falls back to its default when absent or of another type, because `as?`
        // yields null on a mismatch: a pageSize sent as a Long or a String becomes 50.
        val keyWord = serviceEntity.params["keyWord"] as? String ?: ""
        val ctgr = serviceEntity.params["ctgr"] as? String ?: ""
        val city = serviceEntity.params["cityCode"] as? String ?: ""
        val pageSize = serviceEntity.params["pageSize"] as? Int ?: 50
        val pageNum = serviceEntity.params["pageNum"] as? Int ?: 1
        val lat = serviceEntity.params["lat"] as? Double ?: 0.0
        val lon = serviceEntity.params["lon"] as? Double ?: 0.0
        val distance = serviceEntity.params["distance"] as? Int ?: -1
        val cityLimit = serviceEntity.params["cityLimit"] as? Boolean ?: false
        val requireSubPOIs = serviceEntity.params["requireSubPOIs"] as? Boolean ?: true
        val sortrule = serviceEntity.params["sortrule"] as? Int ?: 0
        // geofenceId is the one param read here that the other searches don't read.
        val geofenceId: String = serviceEntity.params["geofenceId"] as? String ?: ""

        val hlPOIQueryParams = HLPoiQueryParams().apply {
            appKey = "YOUR_APP_KEY"
            secretKey = "YOUR_SECRET_KEY"
            this.pageNum = pageNum
            this.pageSize = pageSize
            this.requireSubPoi = requireSubPOIs
            this.cityLimit = cityLimit
            // sortrule 0, which is also the default, turns distanceSort on, and any other value
            // such as 1 turns it off.
            this.distanceSort = sortrule == 0
            this.latitude = lat
            this.longitude = lon
            this.cityCode = city
            this.ctgr = ctgr
            this.keyWord = keyWord
            this.distance = distance
            this.poiSearchType = "poi_search_hello_smart"
            this.geofenceId = geofenceId
            // A non-empty geofenceId switches useType to "SEARCH_BY_GEOFENCE_ID"; when the param
            // is missing, useType stays empty.
            this.useType = if (geofenceId.isNotEmpty()) "SEARCH_BY_GEOFENCE_ID" else ""
        }
        // The query is built on the calling thread and only the request runs in the coroutine.
        // This method sends no callback itself, so serviceEntity is handed to the helper.
        coroutine.launch {
            carPoolPoiSearchCoroutine(serviceEntity, hlPOIQueryParams, keyWord, city)
        }
    }

    /**
     * POI关键字搜索（高德）
     */
    @SparrowMethod("poiSearch")
    fun poiSearch(serviceEntity: ServiceEntity) {
        // Same parsing and defaults as carPoolPoiSearch, without geofenceId.
        val keyWord = serviceEntity.params["keyWord"] as? String ?: ""
        val ctgr = serviceEntity.params["ctgr"] as? String ?: ""
        val city = serviceEntity.params["cityCode"] as? String ?: ""
        val pageSize = serviceEntity.params["pageSize"] as? Int ?: 50
        val pageNum = serviceEntity.params["pageNum"] as? Int ?: 1
        val lat = serviceEntity.params["lat"] as? Double ?: 0.0
        val lon = serviceEntity.params["lon"] as? Double ?: 0.0
        val distance = serviceEntity.params["distance"] as? Int ?: -1
        val cityLimit = serviceEntity.params["cityLimit"] as? Boolean ?: false
        val requireSubPOIs = serviceEntity.params["requireSubPOIs"] as? Boolean ?: true
        val sortrule = serviceEntity.params["sortrule"] as? Int ?: 0


        val hlPOIQueryParams = HLPoiQueryParams().apply {
            appKey = "YOUR_APP_KEY"
            secretKey = "YOUR_SECRET_KEY"
            this.pageNum = pageNum
            this.pageSize = pageSize
            this.requireSubPoi = requireSubPOIs
            this.cityLimit = cityLimit
            this.distanceSort = sortrule == 0
            this.latitude = lat
            this.longitude = lon
            this.cityCode = city
            this.ctgr = ctgr
            this.distance = distance
            this.keyWord = keyWord
            // This search type is what separates poiSearch from poiSearchHL, which builds the same
            // query but with "poi_search_hello_smart".
            this.poiSearchType = "poi_search_amap_key_word"
        }
        coroutine.launch {
            poiSearchCoroutine(serviceEntity, hlPOIQueryParams, keyWord, city)
        }
    }

    /**
     * POI关键字搜索（HL）
     */
    @SparrowMethod("poiSearchHL")
    fun poiSearchHL(serviceEntity: ServiceEntity) {

        val keyWord = serviceEntity.params["keyWord"] as? String ?: ""
        val ctgr = serviceEntity.params["ctgr"] as? String ?: ""
        val city = serviceEntity.params["cityCode"] as? String ?: ""
        val pageSize = serviceEntity.params["pageSize"] as? Int ?: 50
        val pageNum = serviceEntity.params["pageNum"] as? Int ?: 1
        val lat = serviceEntity.params["lat"] as? Double ?: 0.0
        val lon = serviceEntity.params["lon"] as? Double ?: 0.0
        val distance = serviceEntity.params["distance"] as? Int ?: -1
        val cityLimit = serviceEntity.params["cityLimit"] as? Boolean ?: false
        val requireSubPOIs = serviceEntity.params["requireSubPOIs"] as? Boolean ?: true
        val sortrule = serviceEntity.params["sortrule"] as? Int ?: 0


        val hlPOIQueryParams = HLPoiQueryParams().apply {
            appKey = "YOUR_APP_KEY"
            secretKey = "YOUR_SECRET_KEY"
            this.pageNum = pageNum
            this.pageSize = pageSize
            this.requireSubPoi = requireSubPOIs
            this.cityLimit = cityLimit
            this.distanceSort = sortrule == 0
            this.latitude = lat
            this.longitude = lon
            this.cityCode = city
            this.ctgr = ctgr
            this.keyWord = keyWord
            this.distance = distance
            // Same type string as carPoolPoiSearch, but with no geofenceId or useType set.
            this.poiSearchType = "poi_search_hello_smart"
        }
        coroutine.launch {
            poiSearchHLCoroutine(serviceEntity, hlPOIQueryParams, keyWord, city)
        }
    }


    @SparrowMethod("getGeocodeResult")
    fun getGeocodeResult(serviceEntity: ServiceEntity) {
        // A missing address or cityCode becomes an empty string and is still passed to the helper.
        // Unlike getRegeocodeResult, there is no early null callback here.
        val address =  serviceEntity.params["address"] as? String ?: ""
        val city = serviceEntity.params["cityCode"] as? String ?: ""

        // When the activity is a LifecycleOwner, the work is cancelled once that lifecycle is
        // destroyed. Otherwise a new MainScope runs on the main thread, and nothing here ever
        // cancels it.
        val lifecycleScope = (serviceEntity.activity as? LifecycleOwner)?.lifecycleScope ?: MainScope()
        lifecycleScope.launch {
            getGeocodeResultCoroutine(serviceEntity, address, city)
        }
    }



    @SparrowMethod("getRegeocodeResult")
    fun getRegeocodeResult(serviceEntity: ServiceEntity) {
        // apply returns its non-null receiver, so the trailing elvis answers null only when there
        // is no activity or application.
        serviceEntity.activity?.application?.apply {
            val lat = serviceEntity.params["lat"] as? Double ?: 0.0
            val lon = serviceEntity.params["lon"] as? Double ?: 0.0
            // range must arrive as a String. A numeric value falls back to "200.0", and a
            // non-numeric string makes toFloat throw.
            val range = (serviceEntity.params["range"] as? String ?: "200.0").toFloat()
            // A coordinate of exactly 0.0, whether sent or defaulted, counts as missing: lat 31.2
            // with no lon answers null.
            if (lat == 0.0 || lon == 0.0) serviceEntity.callback.onCallback(null)
            else {
                val lifecycleScope = (serviceEntity.activity as? LifecycleOwner)?.lifecycleScope ?: MainScope()
                lifecycleScope.launch {
                    // this@apply is the Application receiver of the outer apply, not the coroutine
                    // scope.
                    getRegeocodeResultCoroutine(this@apply, lat, lon, range, serviceEntity)
                }
            }
        } ?: serviceEntity.callback.onCallback(null)
    }


    @SparrowMethod("obtainNetState")
    fun obtainNetState(serviceEntity: ServiceEntity) {
        // Remaps NetworkUtil's codes: 1 and 2 both become 2, 3 stays 3, 4 and 5 swap, 7 becomes 6,
        // and any other code, including 6, becomes 0.
        val netState = NetworkUtil.getNetworkType(serviceEntity.applicationContext)
        val state: Int = when (netState) {
            1, 2 -> 2
            3 -> 3
            4 -> 5
            5 -> 4
            7 -> 6
            else -> 0
        }
        serviceEntity.callback.onCallback(state)
    }

    // 地图点击POI时交给PoiChangerListener处理，没有监听时返回false
    @SparrowMethod("onPoiItemClick")
    fun onPoiItemClick(serviceEntity: ServiceEntity) {
        // A missing key, or a value that is not a Map, answers false.
        val poiMap = serviceEntity.params["clickPoiItem"] as? Map<*, *>
        if (poiMap != null) {
            val poiChangerListener = PoiChangerListenerHolder.get()?.poiChangerListener
            if (poiChangerListener != null) {
                // The unchecked cast only assumes String keys. The listener's return value is sent
                // back unchanged as the callback result.
                val searchResultItem = SearchResultItem.fromMap(poiMap as Map<String, Any?>)
                val clickResult = poiChangerListener.onPoiItemClick(searchResultItem)
                serviceEntity.callback.onCallback(clickResult)
            } else {
                serviceEntity.callback.onCallback(false)
            }
        } else {
            serviceEntity.callback.onCallback(false)
        }
    }

    @SparrowMethod("getDistance")
    fun getDistance(serviceEntity: ServiceEntity) {
        // A missing or non-Double coordinate becomes 0.0 rather than aborting, so an absent point
        // is measured as (0, 0).
        val lng1 = serviceEntity.params["curLng"] as? Double
        val lat1 = serviceEntity.params["curLat"] as? Double
        val lng2 = serviceEntity.params["disLng"] as? Double
        val lat2 = serviceEntity.params["disLat"] as? Double
        // LatLng takes latitude first, so each pair is swapped from the lng-first reads above. The
        // result is a Float straight-line distance in metres.
        val distance = AMapUtils.calculateLineDistance(LatLng(lat1 ?: 0.0, lng1 ?: 0.0), LatLng(lat2 ?: 0.0, lng2 ?: 0.0))
        serviceEntity.callback.onCallback(distance)
    }

    @Throws(Exception::class)
    @SparrowMethod("checkOpenCityByCriteria")
    fun checkOpenCityByCriteria(serviceEntity: ServiceEntity) {
        FlutterServiceManager.getService("")
        // A businessType that is missing or not an Int counts as 0.
        val businessType = serviceEntity.params["businessType"] as? Int ?: 0
        // Only businessType 4 is forwarded to the Flutter action with the full params; for any
        // other value the callback answers null.
        if (businessType == 4) {
            // The caller's callback is handed to FlutterMethodChannelHandler, so on this branch
            // the method sends no reply itself.
            FlutterMethodChannelHandler.performAction(
                serviceEntity.applicationContext,
                serviceEntity.activity,
                "nativeServiceAction",
                hashMapOf(
                    "path" to "action:/eco_common/checkOpenCityByCriteria",
                    "params" to serviceEntity.params
                ),
                serviceEntity.callback
            )
        } else {
            serviceEntity.callback.onCallback(null)
        }
    }

}
