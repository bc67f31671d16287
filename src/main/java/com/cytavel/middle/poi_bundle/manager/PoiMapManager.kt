/*
 * Wraps a signed map-service backend behind the map SDK's result types. Each suspend function
 * builds an arg0 payload holding the coordinates or keyword, and an arg1 holding a fresh
 * millisecond timestamp, the app key, the source and a signature from buildSign. It sends both
 * through LBSMapRepo with a method name, and a response failing isSuccess is treated as no data.
 * Returned data is copied into RegeocodeAddress, RegeocodeResult, SearchHisInfo or
 * DriveRouteResult, turning the service's longitude-first coordinates into the SDK's
 * latitude-first LatLonPoint. Calls share no state beyond the constants, so they may run in any
 * order.
 */
package com.cytavel.middle.poi_bundle.manager

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.DriveStep
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.middle.poi_bundle.manager.model.api.DriveRoutePath
import com.cytavel.middle.poi_bundle.manager.model.api.GetDriveRouteRequest
import com.cytavel.middle.poi_bundle.manager.model.api.PoiArg0
import com.cytavel.middle.poi_bundle.manager.model.api.PoiArg1
import com.cytavel.middle.poi_bundle.manager.model.api.PoiSearchRequest
import com.cytavel.middle.poi_bundle.manager.model.api.RegeoArg0
import com.cytavel.middle.poi_bundle.manager.model.api.RegeoArg1
import com.cytavel.middle.poi_bundle.manager.model.api.RegeoCodeRequest
import com.cytavel.middle.poi_bundle.manager.model.api.RouteArg0
import com.cytavel.middle.poi_bundle.manager.model.api.RouteArg1
import com.cytavel.middle.poi_bundle.manager.model.api.RouteLngLat
import com.cytavel.middle.poi_bundle.manager.model.repo.LBSMapRepo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchHisInfo
import com.cytavel.vehicleplatform.utils.toSafeDouble
import com.cytavel.vehicleplatform.utils.toSafeFloat
import com.cytavel.vehicleplatform.utils.toSafeInt
import com.cytavel.vehicleplatform.utils.toSafeLong

object PoiMapManager {

    private const val MAP_APP_KEY = "YOUR_MAP_APP_KEY"
    private const val MAP_APP_SECRET = "YOUR_MAP_APP_SECRET"
    private const val APP_SOURCE = "ANDROID_SDK"

    var privacyAgreed = false

    /**
     * The signature is the MD5 of key, then timestamp, then secret concatenated, so callers must
     * pass the same time string they put in arg1 or the two will not match.
     */
    private fun buildSign(time: String): String {
        return MD5Utils.encode(MAP_APP_KEY + time + MAP_APP_SECRET)
    }

    /**
     * 坐标逆转地址
     */
    suspend fun getRegeoCodeAddress(lng: Double, lat: Double): RegeocodeAddress? {
        // The service takes longitude before latitude, the reverse of LatLonPoint.
        val routeLngLat = RegeoArg0(RouteLngLat(lng, lat))
        val time = System.currentTimeMillis().toString()
        val regeoArg1 = RegeoArg1(time, MAP_APP_KEY, APP_SOURCE, buildSign(time))
        // A failed response is mapped to null, so failure and an empty body both end in a null
        // return below.
        val result = LBSMapRepo.getRegeoCodeResult(
            RegeoCodeRequest().apply {
                this.arg0 = routeLngLat
                this.arg1 = regeoArg1
                method = "reGeoCodingSearch"
            }
        ).let { if (it.isSuccess()) it else null }?.data
        // Only the last entry of the list is used; an empty or absent list returns null.
        val regeoAddress = result?.data?.reGeoCodesList?.lastOrNull()
        return regeoAddress?.let {
            val address = RegeocodeAddress()
            // Location strings are "lng,lat", so index 1 is latitude: "116.4,39.9" becomes
            // LatLonPoint(39.9, 116.4).
            address.pois = it.pois.map { pois ->
                PoiItem(
                    pois.id,
                    LatLonPoint(
                        pois.location.split(",")[1].toSafeDouble(), pois.location.split(",")[0].toSafeDouble()
                    ),
                    pois.name,
                    pois.address
                )
            }
            address.formatAddress = it.formattedAddress
            address.cityCode = it.addressComponent?.cityCode
            address.adCode = it.addressComponent?.adCode
            address.city = it.addressComponent?.city
            address.district = it.addressComponent?.district
            address.province = it.addressComponent?.province
            address
        }
    }

    /**
     * Codes checked by isRetryErrorCode; callers decide whether to retry, as nothing here retries
     * on its own.
     */
    private val retryErrorCodes = arrayListOf(
        10014, 10015, 10016, 10017, 10019, 10020, 10021, 10022, 10023,
        10029, 10044, 10045, 1800
    )

    fun isRetryErrorCode(code: Int): Boolean {
        return retryErrorCodes.contains(code)
    }

    /**
     * 搜索关键字查询POI
     */
    suspend fun getPoiSearchResult(keyword: String, cityCode: String?): List<SearchHisInfo>? {
        // The search is restricted by keyword and optionally a city code, which may be null.
        val arg0 = PoiArg0(
            type = "SEARCH_BY_KEYWORDS",
            keywords = arrayListOf(keyword),
            cityCode = cityCode,
        )
        val time = System.currentTimeMillis().toString()
        val arg1 = PoiArg1(time, MAP_APP_KEY, APP_SOURCE, buildSign(time))
        val result = LBSMapRepo.getPoiSearchResult(
            PoiSearchRequest().apply {
                this.arg0 = arg0
                this.arg1 = arg1
                method = "poiSearch"
            }
        ).let { if (it.isSuccess()) it else null }?.data
        // Returns null when the request fails or no pois list comes back, and an empty list when
        // the list is empty.
        return result?.data?.pois?.map {
            SearchHisInfo().apply {
                type = it.type
                // A missing distance becomes 0 rather than null.
                distance = it.distance?.toSafeInt() ?: 0
                name = it.name
                // The same "lng,lat" order as above, with 0.0 when the location is absent.
                lng = it.location?.split(",")?.get(0)?.toSafeDouble() ?: 0.0
                lat = it.location?.split(",")?.get(1)?.toSafeDouble() ?: 0.0
                adCode = it.adCode
                adName = it.adName
                this.cityCode = it.cityCode
                cityName = it.cityName
                poiId = it.id
                // Marks results in the requested city; with a null cityCode argument it is true
                // only for results whose own city code is also null.
                inCity = it.cityCode == cityCode
                address = it.address
            }
        }
    }

    /**
     * 获取驾车路线
     */
    suspend fun getDriveRouteFromServer(
        start: LatLng,
        target: LatLng,
        wayPoints: Array<LatLng>
    ): DriveRouteResult {
        // This object is always returned, carrying the start and target positions even when the
        // request fails and paths stays empty.
        val result = DriveRouteResult().apply {
            startPos = LatLonPoint(start.latitude, start.longitude)
            targetPos = LatLonPoint(target.latitude, target.longitude)
        }
        // Only one origin is sent, and like the reverse-geocoding call it is longitude first.
        val routePosition = RouteArg0(
            originPos = arrayListOf(
                RouteLngLat(
                    start.longitude,
                    start.latitude
                )
            ),
            destPos = RouteLngLat(target.longitude, target.latitude)
        )
        // Waypoints are attached only when given, leaving the field at its default for a direct
        // route.
        if (wayPoints.isNotEmpty()) {
            routePosition.wayPoints = wayPoints.map {
                RouteLngLat(
                    it.longitude,
                    it.latitude
                )
            }
        }
        val time = System.currentTimeMillis().toString()
        val sign = buildSign(time)
        val routeArg1 = RouteArg1(time, MAP_APP_KEY, APP_SOURCE, sign)
        val routeResult = LBSMapRepo.getDriveRoute(
            GetDriveRouteRequest().apply {
                arg0 = routePosition
                arg1 = routeArg1
                method = "driveRouteByServer"
            }
        ).let { if (it.isSuccess()) it else null }?.data
        // On success exactly one DrivePath is added; on failure the result keeps no paths.
        if (routeResult != null) {
            val drivePath = DrivePath().apply {
                // Duration, distance and the polyline all come from the first returned path, so
                // they describe the same route.
                val routePolyline: DriveRoutePath? = routeResult.data?.paths?.firstOrNull()
                // The whole polyline goes into a single step, so consumers get one step with every
                // point rather than per-instruction steps.
                val driveStep = DriveStep().apply {
                    val latLonPoints = arrayListOf<LatLonPoint>()
                    routePolyline?.polylines?.forEach {
                        // Each polyline point is swapped into latitude-first order.
                        latLonPoints.add(LatLonPoint(it.lat, it.lng))
                    }
                    polyline = latLonPoints
                }
                steps.add(driveStep)
                // With no returned path, duration and distance fall back to 0 and the step's
                // polyline is empty.
                duration = routePolyline?.duration?.toSafeLong() ?: 0L
                distance = routePolyline?.distance?.toSafeFloat() ?: 0f
            }
            result.paths.add(drivePath)
        }
        return result
    }

    /**
     * 坐标逆转地址
     */
    suspend fun getRegeoCodeResult(lng: Double, lat: Double): RegeocodeResult? {
        // Builds and sends the same request as getRegeoCodeAddress; only the wrapping of the
        // result differs.
        val routeLngLat = RegeoArg0(RouteLngLat(lng, lat))
        val time = System.currentTimeMillis().toString()
        val regeoArg1 = RegeoArg1(time, MAP_APP_KEY, APP_SOURCE, buildSign(time))
        val result = LBSMapRepo.getRegeoCodeResult(
            RegeoCodeRequest().apply {
                this.arg0 = routeLngLat
                this.arg1 = regeoArg1
                method = "reGeoCodingSearch"
            }
        ).let { if (it.isSuccess()) it else null }?.data
        // As above, the last entry is taken and an empty list yields null.
        val regeoAddress = result?.data?.reGeoCodesList?.lastOrNull()
        return regeoAddress?.let {
            val address = RegeocodeAddress()
            // Same "lng,lat" parsing as in getRegeoCodeAddress.
            address.pois = it.pois.map { pois ->
                PoiItem(
                    pois.id,
                    LatLonPoint(
                        pois.location.split(",")[1].toSafeDouble(), pois.location.split(",")[0].toSafeDouble()
                    ),
                    pois.name,
                    pois.address
                )
            }
            address.formatAddress = it.formattedAddress
            address.cityCode = it.addressComponent?.cityCode
            address.adCode = it.addressComponent?.adCode
            address.city = it.addressComponent?.city
            address.district = it.addressComponent?.district
            address.province = it.addressComponent?.province
            // The query is built locally to pair with the address in the SDK result type: it is
            // latitude first with a 1000 radius and extensions "all", and it is not the request
            // that was sent.
            RegeocodeResult(
                RegeocodeQuery(
                    LatLonPoint(lat, lng),
                    1000f,
                    "autonavi"
                ).apply { extensions = "all" },
                address
            )
        }
    }
}
