/*
 * Routes map and location requests (geocoding, reverse geocoding, POI, geofence, route, track,
 * blacklist and recommend points) to one of several managers, picked by a type string carried in
 * the query. In most methods a type string that matches no case falls back to the GD-prefixed
 * manager. The POI, route and reverse-geocoding paths then fill the businessInfo of an
 * HLMapCustomEventValues entry, convert it with transform and send it through HiUBT. Reverse
 * geocoding also checks the blacklist, reads and writes caches gated by AB config, and can show a
 * debug toast. The only state held here is the cached app version name.
 */
package com.cytavel.map.manager

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.widget.Toast

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.map.cache.HLMapCacheManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.blacklist.BlackListItem
import com.cytavel.map.model.blacklist.BlackListQueryItem
import com.cytavel.map.model.blacklist.HLBlackList
import com.cytavel.map.model.blacklist.HLBlackListQuery
import com.cytavel.map.model.blacklist.HLBlackListResult
import com.cytavel.map.model.drivepoint.HLDrivePointQuery
import com.cytavel.map.model.drivepoint.HLDrivePointResult
import com.cytavel.map.model.geo.HLGeoCodeQuery
import com.cytavel.map.model.geo.HLGeoCodeResult
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.poi.HLPoiResult
import com.cytavel.map.model.poi.HLUbtPoiParams
import com.cytavel.map.model.poi.HLUbtPoiResponse
import com.cytavel.map.model.recommend.HLRecommendPointQuery
import com.cytavel.map.model.recommend.HLRecommendPointResult
import com.cytavel.map.model.recommend.HLSmartRecommendPointQuery
import com.cytavel.map.model.recommend.HLSmartRecommendPointResult
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.map.model.regeo.HLUbtReGeoCodeParams
import com.cytavel.map.model.route.HLDriveRouteByIdResult
import com.cytavel.map.model.route.HLDriveRouteQuery
import com.cytavel.map.model.route.HLDriveRouteResult
import com.cytavel.map.model.route.HLRideRouteQuery
import com.cytavel.map.model.route.HLRideRouteResult
import com.cytavel.map.model.route.HLUbtRouteSearchParams
import com.cytavel.map.model.route.HLWalkRouteQuery
import com.cytavel.map.model.route.HLWalkRouteResult
import com.cytavel.map.model.track.HLBaseTrackQuery
import com.cytavel.map.model.track.HLDriverTrackQuery
import com.cytavel.map.model.track.HLDriverTrackResult
import com.cytavel.map.model.track.HLTrackByIdResult
import com.cytavel.map.ubt.event.HLMapCustomEvent
import com.cytavel.map.ubt.event.HLMapCustomEventValues
import com.cytavel.map.ubt.event.HLMapEvent
import com.cytavel.map.utils.HLMapUtils
import com.cytavel.map.utils.LbsABUtil
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.observer.model.AppState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 地图Lbs管理类
 */
object HLMapLbsManager {

   /**
    * App version name, read from the package manager once and reused on later calls; it stays null
    * until a lookup succeeds.
    */
   private var appVersionName: String? = null

    /**
     * Returns the cached version name when it is non-empty. Otherwise it reads the versionName of
     * this app's own package and stores it. If the package is not found, the exception is
     * swallowed and the stored value is returned unchanged, possibly null, so the next call tries
     * the lookup again.
     */
    private fun getAppVersionName(context: Context): String? {
        if (!TextUtils.isEmpty(appVersionName)) return appVersionName

        try {
            val packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            if (packageInfo != null) {
                appVersionName = packageInfo.versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return appVersionName
    }

    /**
     * 将地图埋点事件转换为UBT事件，非自定义事件返回null
     */
    private fun HLMapEvent.transform(): BasePointUbtEvent? {
        // businessInfo is read before the class check. The method returns null when the receiver's
        // runtime class does not pass isAssignableFrom against HLMapCustomEvent. Otherwise it
        // builds a BasePointUbtEvent from pointId and categoryId and attaches the copied info.
        // Callers chain it with ?. so a null result skips the HiUBT track call.
        val info = this.businessInfo
        if (!javaClass.isAssignableFrom(HLMapCustomEvent::class.java)) {
            return null
        }
        val customEvent = this as HLMapCustomEvent
        return BasePointUbtEvent(customEvent.pointId, customEvent.categoryId).apply {
            addBusinessInfo(info)
        }
    }

    /**
     * context is unused here; the query goes straight to HLWebBlackListManager.
     */
    suspend fun queryBlackList(context: Context, query: HLBlackListQuery): HLBlackListResult {
        return HLWebBlackListManager.queryBlackList(query)
    }

    suspend fun queryDrivePoints(context: Context, query: HLDrivePointQuery): HLDrivePointResult {
        return HLDrivePointManager.queryDrivePoints(query)
    }

    /**
     * "geo_query_type_hello" uses the web manager, which takes no context. The explicit gd type
     * and any other value, including null, use HLGDGeoManager.
     */
    suspend fun getGeoAddress(context: Context, query: HLGeoCodeQuery): HLGeoCodeResult {
        return when (query.geoQueryType) {
            "geo_query_type_gd" -> HLGDGeoManager.getGeoAddress(context, query)
            "geo_query_type_hello" -> HLWebGeoCodeManager.getGeoAddress(query)
            else -> HLGDGeoManager.getGeoAddress(context, query)
        }
    }

    /**
     * Returns the search result and also logs an HL_MAP_POI_SMART_SEARCH event. startTime is taken
     * before dispatch, so the logged duration covers the whole provider call. For example, a start
     * of 1000 ms and an end of 1350 ms logs 350.
     */
    suspend fun getPoiSearchResult(context: Context, query: HLPoiQueryParams): HLPoiResult? {
        val startTime = System.currentTimeMillis()
        val result = when (query.poiSearchType) {
            "poi_search_amap_key_word" -> HLGDPoiManager.getPoiSearchResult(context, query)
            "poi_search_hello_smart" -> {
                // Any failure reading the AB type is ignored, so the smart search still runs with
                // apiABType left as it was.
                try {
                    query.apiABType = LbsABUtil.getAbType(context).toString()
                } catch (ignored: Exception) {
                }

                // The web response is wrapped in a fresh HLPoiResult that carries the original
                // query, so callers get the same result type from every branch.
                HLWebPoiManager.getSmartPoiSearchResult(query).let {
                    HLPoiResult().apply {
                        this.poiQueryParams = query
                        this.poiItems = it.pois
                        this.errorInfo = it.errorInfo
                    }
                }
            }
            else -> HLGDPoiManager.getPoiSearchResult(context, query)
        }

        // source is "amap" only when poiSearchType equals the amap keyword string; every other
        // value, including the fallback branch, is logged as "hello". The error code becomes 0
        // when result or its errorInfo is null. A null JSON string is replaced by "".
        HLMapCustomEventValues.HL_MAP_POI_SMART_SEARCH
            .apply {
                businessInfo = hashMapOf(
                    Pair("business", query.appKey),
                    Pair(
                        "requestParams",
                        HLMapUtils.toJson(
                            HLUbtPoiParams(
                                source = if (query.poiSearchType == "poi_search_amap_key_word") "amap" else "hello",
                                keyWord = query.keyWord,
                                cityCode = query.cityCode,
                                pageSize = query.pageSize,
                                cityLimit = query.cityLimit,
                                latitude = query.latitude,
                                longitude = query.longitude,
                                isRequireSubPoi = query.requireSubPoi,
                                isDistanceSort = query.isDistanceSort
                            )
                        ) ?: ""
                    ),
                    Pair(
                        "response", HLMapUtils.toJson(
                            HLUbtPoiResponse(
                                result?.errorInfo?.errorCode ?: 0,
                                System.currentTimeMillis() - startTime
                            )
                        ) ?: ""
                    )
                )
            }
            .takeIf { it != null }
            ?.transform()
            ?.let {
                // Only reached when transform returned an event.
                HiUBT.getInstance().track(it)
            }
        return result
    }

    /**
     * Delegates with no branching or logging; context is unused.
     */
    suspend fun getRecommendPoints(context: Context, query: HLRecommendPointQuery): HLRecommendPointResult {
        return HLWebRecommendManager.getRecommendPoints(query)
    }

    suspend fun getSmartRecommendPoints(context: Context, query: HLSmartRecommendPointQuery): HLSmartRecommendPointResult {
        return HLWebSmartRecommendManager.getSmartRecommendPointResult(query)
    }

    /**
     * Resolves the point, then decides the source in this order: a cache hit when the AB flag is
     * on, then normal dispatch when not blacklisted, otherwise a forced web lookup. It then logs
     * the outcome, may show a debug toast, and may write caches. Only a successful provider result
     * (status "1" or "2") is cached.
     */
    suspend fun getReGeoAddress(context: Context, query: HLReGeoCodeQuery): HLReGeoCodeResult? {
        var latitude = 0.0
        var longitude = 0.0
        // A caller-supplied point is used as is.
        if (query.point != null) {
            query.point?.let {
                latitude = it.lat
                longitude = it.lng
            }
        } else {
            val latLng = LocationManager.getInstance().getCurrentLatLng()
            latitude = latLng.latitude
            longitude = latLng.longitude
            // The current location is written back into the query, so the managers and the logged
            // RequestInfo see the same coordinates used for the cache lookup.
            query.point = HLLatLonPoint(latitude, longitude)
        }
        // 是否命中黑名单，命中则降级走web查询
        val inBlackList = try {
            // Builds a blacklist probe keyed by app key, method name, business identifier and app
            // version. Any exception counts as not blacklisted.
            BlackListQueryItem().let {
                it.appkey = query.appKey
                it.method = "reGeoCodingSearch"
                it.businessIdentifier = query.businessIdentify
                it.version = getAppVersionName(context)
                HLBlackList.inBlackList(it)
            }

        } catch (ignored: Exception) {
            ignored.printStackTrace()
            false
        }
        // AB开关：是否使用高缓存
        val autoGdIsOpen = try {
            // The AB config with size controls both the cache read here and the high-cache write
            // below; a failure to load it turns both off.
            LbsABUtil.loadGeoCodeCacheConfigWithSize(context).enabled
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            false
        }

        // The cache is read only when the flag is on. A lookup exception is treated as a miss.
        val cacheResult = if (autoGdIsOpen) {
            try {
                HLMapCacheManager.getReGeoCache(context, latitude, longitude)
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                null
            }
        } else {
            null
        }
        val reGeoData = when {
            // A cache hit wins even for blacklisted callers. Status "10" is stamped on both the
            // query and the cached result's own query, so the status chosen below reads "10".
            autoGdIsOpen && cacheResult != null -> cacheResult.apply {
                query.status = "10"
                this.reGeoQuery?.status = "10"
            }
            // With no cache hit and no blacklist match, dispatch follows reGeoQueryType, and an
            // unknown value goes to HLGDReGeoManager.
            !inBlackList -> when (query.reGeoQueryType) {
                "regeo_query_type_gd" -> HLGDReGeoManager.getReGeoCodeResult(context, query)
                "regeo_query_type_hello" -> HLWebReGeoCodeManager.getReGeoCodeResult(context, query)
                else -> HLGDReGeoManager.getReGeoCodeResult(context, query)
            }
            else -> {
                // Blacklisted requests are forced to the web manager. Rewriting the type also
                // makes the log below report source "hello".
                query.reGeoQueryType = "regeo_query_type_hello"
                HLWebReGeoCodeManager.getReGeoCodeResult(context, query)
            }
        }
        // The status comes from the result's own query when present, otherwise from the request
        // query. It is null only when both are null.
        val status = reGeoData?.reGeoQuery?.status ?: query.status
        HLMapCustomEventValues.HL_MAP_LOCATION_REGEOCODE.apply {
            // When blacklisted, GdErrorCode is a fixed string; otherwise both error codes come
            // from the result, with 0 when there is no result or error info.
            businessInfo = hashMapOf(
                Pair("Appkey", query.appKey),
                Pair("pageId", context.javaClass.name),
                Pair("scheme", HLMapUtils.getScheme(context)),
                Pair("referrerPageId", HLMapUtils.getReferrerPageId(context)),
                Pair("isBackGround", if (AppState.getInstance().isBackGround) "1" else "0"),
                Pair("BusinessIdentify", query.businessIdentify),
                Pair(
                    "RequestInfo",
                    HLMapUtils.toJson(
                        HLUbtReGeoCodeParams(
                            source = if (query.reGeoQueryType == "regeo_query_type_gd") "amap" else "hello",
                            point = query.point
                        )
                    )
                ),
                Pair("status", status),
                Pair("GdErrorCode", if (inBlackList) "10086" else reGeoData?.errorInfo?.errorCode?.toString() ?: "0"),
                Pair("HlErrorCode", (reGeoData?.errorInfo?.errorCode ?: 0).toString())
            )
        }.takeIf { it != null }
            ?.transform()
            ?.let {
                HiUBT.getInstance().track(it)
            }
        // 状态：1：高德；2：自研；3、-1：报错；10：高德细缓；11：自研粗缓
        if (HLMapCacheManager.isCacheEnabled) {
            // Debug toast shown only when HLMapCacheManager.isCacheEnabled is set. Each status
            // code maps to the label listed in the comment above, and an unknown code gives an
            // empty label. useCount prints "null" when there is no result.
            Toast.makeText(
                context, "AB:$autoGdIsOpen," +
                        "来源：${if (status == "10") "高德细缓" else if (status == "11") "自研粗缓" else if (status == "1") "高德" else if (status == "2") "自研" else if (status == "3" || status == "-1") "报错" else ""}," +
                        "消费次数：${reGeoData?.useCount}",
                Toast.LENGTH_SHORT
            ).show()
        }
        try {
            // The low-cache flag comes from a separate AB config than the high-cache flag. Any
            // exception in this block is printed and skipped, so reGeoData is still returned.
            val lowCacheIsOpen = LbsABUtil.loadGeoCodeCacheConfig(context).enabled
            // Cache writes run on the main dispatcher; this suspends until they finish.
            withContext(Dispatchers.Main) {
                if (status != "10" || status != "11") {
                    // Only results fetched from a provider (status "1" or "2") are timestamped and
                    // saved. Cache hits ("10" or "11") and errors are not written back.
                    if (status == "1" || status == "2") {
                        reGeoData?.timestamp = System.currentTimeMillis()
                        // 高缓存
                        if (autoGdIsOpen && reGeoData != null) {
                            // The high cache is written only when the same flag that allows the
                            // high-cache read is on.
                            HLMapCacheManager.saveHighCache(context, latitude, longitude, reGeoData)
                        }

                        // 低缓存
                        if (lowCacheIsOpen && reGeoData != null) {
                            HLMapCacheManager.saveLowCache(context, latitude, longitude, reGeoData)
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return reGeoData
    }

    /**
     * Same pattern as the POI search: dispatch by routeQueryType, with the GD manager as the
     * fallback, then log an HL_MAP_ROUTE_PATH event with the drive points, including passedPoints,
     * the error code (0 if absent) and the elapsed milliseconds. The JSON strings are not
     * defaulted to "" here.
     */
    suspend fun getDriveRoute(context: Context, query: HLDriveRouteQuery): HLDriveRouteResult {
        val startTime = System.currentTimeMillis()
        val result = when (query.routeQueryType) {
            "drive_route_query_type_gd" -> HLGDRouteManager.getDriveRoute(context, query)
            "drive_route_query_type_hello" -> HLWebRouteManager.getDriveRoute(query)
            else -> HLGDRouteManager.getDriveRoute(context, query)
        }
        HLMapCustomEventValues.HL_MAP_ROUTE_PATH.apply {
            businessInfo = hashMapOf(
                Pair("business", query.appKey),
                Pair(
                    "requestParams",
                    HLMapUtils.toJson(
                        HLUbtRouteSearchParams(
                            source = if (query.routeQueryType == "drive_route_query_type_gd") "amap" else "hello",
                            routeType = "drive",
                            fromPoint = query.fromPoint,
                            toPoint = query.toPoint,
                            passedPoints = query.passedPoints
                        )
                    )
                ),
                Pair(
                    "response", HLMapUtils.toJson(
                        HLUbtPoiResponse(
                            result.errorInfo?.errorCode ?: 0,
                            System.currentTimeMillis() - startTime
                        )
                    )
                )
            )
        }
            .takeIf { it != null }
            ?.transform()
            ?.let {
                HiUBT.getInstance().track(it)
            }
        return result
    }

    /**
     * The query loads its own ride route on the main dispatcher; no event is logged.
     */
    suspend fun getRideRoute(context: Context, query: HLRideRouteQuery): HLRideRouteResult = withContext(Dispatchers.Main) {
        query.loadRideRoute(context)
    }

    suspend fun getWalkRoute(context: Context, query: HLWalkRouteQuery): HLWalkRouteResult {
        val startTime = System.currentTimeMillis()
        val result = when (query.routeQueryType) {
            "walk_route_query_type_gd" -> HLGDRouteManager.getWalkRoute(context, query)
            "walk_route_query_type_hello" -> HLWebRouteManager.getWalkRoute(query)
            else -> HLGDRouteManager.getWalkRoute(context, query)
        }
        HLMapCustomEventValues.HL_MAP_ROUTE_SEARCH.apply {
            businessInfo = hashMapOf(
                Pair("business", query.appKey),
                Pair(
                    "requestParams",
                    HLMapUtils.toJson(
                        HLUbtRouteSearchParams(
                            source = if (query.routeQueryType == "walk_route_query_type_gd") "amap" else "hello",
                            routeType = "walk",
                            fromPoint = query.fromPoint,
                            toPoint = query.toPoint
                        )
                    )
                ),
                Pair(
                    "response", HLMapUtils.toJson(
                        HLUbtPoiResponse(
                            result.errorInfo?.errorCode ?: 0,
                            System.currentTimeMillis() - startTime
                        )
                    )
                )
            )
        }.takeIf { it != null }?.transform()?.let {
            HiUBT.getInstance().track(it)
        }
        return result
    }

    /**
     * Loads on the main dispatcher; context is not passed to the query.
     */
    suspend fun getTrackById(context: Context, query: HLBaseTrackQuery): HLTrackByIdResult = withContext(Dispatchers.Main) {
        query.loadTrackById()
    }

    /**
     * Same as getTrackById but for driver tracks; context is unused.
     */
    suspend fun getDriverTrack(context: Context, query: HLDriverTrackQuery): HLDriverTrackResult = withContext(Dispatchers.Main) {
        query.loadDriverTrack()
    }

    /**
     * Only the hello drive type is sent to the web manager. Any other type returns an empty
     * HLDriveRouteByIdResult without making a request.
     */
    suspend fun getDriveRouteById(query: HLDriveRouteQuery): HLDriveRouteByIdResult {
        return when (query.routeQueryType) {
            "drive_route_query_type_hello" -> HLWebRouteManager.getDriveRouteById(query)
            else -> HLDriveRouteByIdResult()
        }
    }

    /**
     * Forwards the list to HLWebBlackListManager with no filtering.
     */
    fun updateBlackList(blackList: List<BlackListItem>) {
        HLWebBlackListManager.updateBlackList(blackList)
    }

    /**
     * Keyword POI search. The hello keyword type calls the plain web search, not the smart one,
     * and sets no apiABType. The result is wrapped into HLPoiResult the same way, and the event is
     * logged under HL_MAP_POI_SEARCH with the same fields and source rule as the smart search.
     */
    suspend fun getPoiSearchByKeyWords(context: Context, query: HLPoiQueryParams): HLPoiResult? {
        val startTime = System.currentTimeMillis()
        val result = when (query.poiSearchType) {
            "poi_search_amap_key_word" -> HLGDPoiManager.getPoiSearchByKeyWords(context, query)
            "poi_search_hello_key_word" -> HLWebPoiManager.getPoiSearchResult(query).let {
                HLPoiResult().apply {
                    this.poiQueryParams = query
                    this.poiItems = it.pois
                    this.errorInfo = it.errorInfo
                }
            }
            else -> HLGDPoiManager.getPoiSearchByKeyWords(context, query)
        }

        HLMapCustomEventValues.HL_MAP_POI_SEARCH
            .apply {
                businessInfo = hashMapOf(
                    Pair("business", query.appKey),
                    Pair(
                        "requestParams",
                        HLMapUtils.toJson(
                            HLUbtPoiParams(
                                source = if (query.poiSearchType == "poi_search_amap_key_word") "amap" else "hello",
                                keyWord = query.keyWord,
                                cityCode = query.cityCode,
                                pageSize = query.pageSize,
                                cityLimit = query.cityLimit,
                                latitude = query.latitude,
                                longitude = query.longitude,
                                isRequireSubPoi = query.requireSubPoi,
                                isDistanceSort = query.isDistanceSort
                            )
                        ) ?: ""
                    ),
                    Pair(
                        "response", HLMapUtils.toJson(
                            HLUbtPoiResponse(
                                result?.errorInfo?.errorCode ?: 0,
                                System.currentTimeMillis() - startTime
                            )
                        ) ?: ""
                    )
                )
            }
            .takeIf { it != null }
            ?.transform()
            ?.let {
                HiUBT.getInstance().track(it)
            }
        return result
    }

    /**
     * Always queries HLWebGeofenceManager; there is no type dispatch. The result is wrapped like
     * the POI results and logged under the same HL_MAP_POI_SEARCH event as keyword search.
     */
    suspend fun getGeofenceSearchResult(context: Context, query: HLPoiQueryParams): HLPoiResult {
        val startTime = System.currentTimeMillis()
        val result = HLWebGeofenceManager.getGeofenceSearchResult(query).let {
            HLPoiResult().apply {
                this.poiQueryParams = query
                this.poiItems = it.pois
                this.errorInfo = it.errorInfo
            }
        }

        HLMapCustomEventValues.HL_MAP_POI_SEARCH
            .apply {
                // The HLUbtPoiParams arguments are positional, so they bind by the constructor's
                // declared order rather than by name as in the other methods. The source is always
                // "hello".
                businessInfo = hashMapOf(
                    Pair("business", query.appKey),
                    Pair(
                        "requestParams",
                        HLMapUtils.toJson(HLUbtPoiParams(
                            "hello",
                            query.keyWord,
                            query.useType,
                            query.geofenceId
                        ))
                    ),
                    Pair(
                        "response", HLMapUtils.toJson(
                            HLUbtPoiResponse(
                                result.errorInfo?.errorCode ?: 0,
                                System.currentTimeMillis() - startTime
                            )
                        )
                    )
                )
            }
            .takeIf { it != null }
            ?.transform()
            ?.let {
                HiUBT.getInstance().track(it)
            }
        return result
    }
}
