/*
 * Wraps the map SDK's route and track queries, plus some plain geometry helpers, as static
 * functions. Route queries first look in LRU caches of soft references, keyed by a hash of the
 * endpoints, stops and plate. They call HLMapLbsManager only when an entry is missing, has been
 * collected or is older than ten minutes, and they store each non-empty answer with an
 * elapsedRealtime timestamp. The first route query in the process registers a low-memory callback
 * that empties every cache and timestamp map. Track queries choose credentials and a business name
 * from a bizType code and are never cached. The rest is pure math: straight-line distance,
 * point-to-line distance, track thinning and polyline encoding and decoding.
 */
package com.cytavel.vehiclemap.util

import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.SystemClock
import android.text.TextUtils
import androidx.collection.LruCache
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.map.manager.HLMapLbsManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.route.HLDriveRouteByIdResult
import com.cytavel.map.model.route.HLDriveRouteQuery
import com.cytavel.map.model.route.HLDriveRouteResult
import com.cytavel.map.model.route.HLWalkRouteQuery
import com.cytavel.map.model.route.HLWalkRouteResult
import com.cytavel.map.model.track.HLBaseTrackQuery
import com.cytavel.map.model.track.HLDriverTrackQuery
import com.cytavel.map.model.track.HLDriverTrackResult
import com.cytavel.map.model.track.HLTrackByIdResult
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.ubt.MapUbt
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Holds no instance state. Every member lives in the companion object, so the caches below are
 * process-wide and shared by all callers.
 */
class MapUtils {

    companion object {

        /**
         * The ECO credentials are the fallback for any bizType that no branch matches. They are
         * the only credentials used by queryDriveRoute, queryWalkRoute and queryDriveRouteById.
         */
        private const val ECO_APP_KEY = "YOUR_ECO_APP_KEY"
        private const val ECO_SECRET_KEY = "YOUR_ECO_SECRET_KEY"
        /**
         * bizType codes are compared by plain string equality in queryDrivePath and in the
         * getAppKey, getSecretKey and getBizType mappers. Any code that matches no branch is
         * treated like ECO_TYPE.
         */
        const val HITCH_TYPE = "1"
        const val ECO_TYPE = "2"
        const val QUICK_DELIVERY_TYPE = "QUICK_DELIVERY"
        /**
         * 路线规划结果缓存失效时间（ms）
         */
        private const val ROUTE_CACHE_TIMEOUT_MS = 600_000L

        /**
         * 驾车路线缓存
         */
        private val driveRouteLruCache by lazy { LruCache<String, SoftReference<HLDriveRouteResult>>(128) }
        /**
         * Holds the write time of each drive cache entry in SystemClock.elapsedRealtime
         * milliseconds, under the same key as driveRouteLruCache. A missing key reads as 0.
         * Entries are overwritten on each successful store and removed only by onLowMemory, not
         * when the LRU evicts the matching result.
         */
        private val driveRouteCacheTime by lazy { ConcurrentHashMap<String, Long>() }

        /**
         * 步行路线缓存
         */
        private val walkRouteLruCache by lazy { LruCache<String, SoftReference<HLWalkRouteResult>>(64) }
        /**
         * Plays the same role for walkRouteLruCache: write times in elapsedRealtime milliseconds,
         * overwritten on store and cleared only by onLowMemory.
         */
        private val walkRouteCacheTime by lazy { ConcurrentHashMap<String, Long>() }

        /** OOM 或 系统低内存时主动清空模块缓存。 */
        @Volatile
        private var lowMemoryListener: ComponentCallbacks? = null

        private fun registerLowMemoryListener(application: Application) {
            if (lowMemoryListener == null) {
                synchronized(MapUtils::class.java) {
                    if (lowMemoryListener == null) {
                        object : ComponentCallbacks {
                            override fun onConfigurationChanged(newConfig: Configuration) {
                            }

                            /**
                             * Clears both result caches and both timestamp maps. After this, every
                             * lookup misses and goes back to the SDK.
                             */
                            override fun onLowMemory() {
                                driveRouteLruCache.evictAll()
                                driveRouteCacheTime.clear()
                                walkRouteLruCache.evictAll()
                                walkRouteCacheTime.clear()
                            }
                        }.also {
                            // The field is set inside the lock before registration. A second
                            // caller waiting on the lock therefore sees it non-null and skips, so
                            // only the first Application passed in ever gets the callback.
                            lowMemoryListener = it
                            application.registerComponentCallbacks(it)
                        }
                    }
                }
            }
        }

        /**
         * The start and end order matters, and ArrayList.hashCode depends on element order. So A→B
         * and B→A, or the same stops in a different order, produce different keys. The result is
         * the decimal form of a single Int and may begin with a minus sign.
         */
        private fun buildRouteCacheKey(
            start: VehicleLatLng,
            end: VehicleLatLng,
            passedPoints: ArrayList<VehicleLatLng>?,
            plateNumber: String = "",
        ): String {
            // Hash of the concatenated hashes. bizType and drawTmc are not part of this key; the
            // drive route callers append drawTmc to it. A null or empty passedPoints
            // list changes the key.
            return "${start.hashCode()}${end.hashCode()}${passedPoints?.hashCode() ?: 0}${plateNumber.hashCode()}"
                .hashCode()
                .toString()
        }

        /**
         * 两点间直线距离
         */
        fun calculateDistance(latLng0: VehicleLatLng, latLng1: VehicleLatLng) = AMapUtils.calculateLineDistance(
            LatLng(latLng0.lat, latLng0.lng),
            LatLng(latLng1.lat, latLng1.lng)
        )


        /**
         * 查询行驶距离和预计到达时间
         * @return (距离, 到达时间) 或 null（无路线）
         */
        suspend fun queryDrivePathEta(
            application: Application,
            start: VehicleLatLng,
            end: VehicleLatLng,
            bizType: String = ECO_TYPE,
        ): Pair<Float, Long>? = queryDrivePath(application, start, end, null, bizType = bizType)
            .drivePath
            .firstOrNull()
            ?.let { it.distance to it.duration }

        /**
         * 查询驾车路线，结果按起终点、途经点和车牌缓存
         */
        suspend fun queryDrivePath(
            application: Application,
            start: VehicleLatLng,
            end: VehicleLatLng,
            passedPoints: ArrayList<VehicleLatLng>?,
            plateNumber: String = "",
            drawTmc: Boolean = false,
            bizType: String = ECO_TYPE,
        ): HLDriveRouteResult {
            // drawTmc is appended after the hash, so the same route with and without traffic
            // drawing takes two entries, one ending "_true" and one "_false".
            val cacheKey = buildRouteCacheKey(start, end, passedPoints, plateNumber) + "_" + drawTmc
            registerLowMemoryListener(application)

            // A SoftReference may already have been cleared by the garbage collector. get() then
            // yields null and the code falls through to a fresh SDK query.
            val cachedResult = driveRouteLruCache.get(cacheKey)?.get()
            // Keeps the cached value only if it was stored less than ROUTE_CACHE_TIMEOUT_MS ago.
            // For example, stored at 1,000,000 and read at 1,500,000 gives 500,000, which is under
            // 600,000, so it hits. Read at 1,700,000, it misses. An expired entry is not removed
            // here; it stays until a new result overwrites it.
            val result = cachedResult?.takeIf {
                val now = SystemClock.elapsedRealtime()
                val expiredTime = driveRouteCacheTime[cacheKey] ?: 0L
                now - expiredTime < ROUTE_CACHE_TIMEOUT_MS
            }?.also {
                // The cache-hit event is reported only when a cached value is actually returned.
                MapUbt.ubtHitRoutePlanningCache()
            }
            if (result != null) return result

            return HLMapLbsManager.getDriveRoute(
                application, HLDriveRouteQuery().apply {
                    // Only HITCH_TYPE switches to hitch credentials. Every other bizType,
                    // including QUICK_DELIVERY_TYPE, uses the ECO pair here, unlike getAppKey and
                    // getSecretKey.
                    setAppKey(if (bizType == HITCH_TYPE) "YOUR_HITCH_APP_KEY" else ECO_APP_KEY)
                    setSecretKey(if (bizType == HITCH_TYPE) "YOUR_HITCH_SECRET_KEY" else ECO_SECRET_KEY)
                    routeQueryType = "drive_route_query_type_gd"
                    fromPoint = HLLatLonPoint(start.lat, start.lng)
                    toPoint = HLLatLonPoint(end.lat, end.lng)
                    mode = 10
                    setPlateNumber(plateNumber)
                    setStartPoiId(start.poiId)
                    setEndPoiId(end.poiId)
                    // Waypoints are sent only when the list has items. A null list and an empty
                    // one produce the same request.
                    if (!passedPoints.isNullOrEmpty()) {
                        setPassedPoints(passedPoints.map { HLLatLonPoint(it.lat, it.lng) })
                    }
                    setDrawTmc(drawTmc)
                }
            ).also { newResult ->
                if (newResult.drivePath.isNotEmpty() && newResult.drivePath.first() != null) {
                    // Only answers whose first drive path is present are stored. Empty answers are
                    // queried again on every call and never replace an older entry.
                    driveRouteLruCache.put(cacheKey, SoftReference(newResult))
                    driveRouteCacheTime[cacheKey] = SystemClock.elapsedRealtime()
                }
            }
        }

        /**
         * 查询驾车路线
         */
        @Deprecated("废弃该方法", ReplaceWith("queryDrivePath"))
        suspend fun queryDriveRoute(
            application: Application,
            start: VehicleLatLng,
            end: VehicleLatLng,
            passedPoints: ArrayList<VehicleLatLng>?,
            plateNumber: String = "",
            drawTmc: Boolean = false
        ): HLDriveRouteResult {
            // Builds the key exactly as queryDrivePath does, so both functions read and write the
            // same entries. A result stored by either one can be returned by the other.
            val cacheKey = buildRouteCacheKey(start, end, passedPoints, plateNumber) + "_" + drawTmc
            registerLowMemoryListener(application)

            // 检查缓存中是否存在结果
            val cachedResult = driveRouteLruCache.get(cacheKey)?.get()

            val result = cachedResult?.takeIf {
                // 判断缓存是否已经超过了10分钟
                val now = SystemClock.elapsedRealtime()
                val expiredTime = driveRouteCacheTime[cacheKey] ?: 0L
                now - expiredTime < ROUTE_CACHE_TIMEOUT_MS
            }?.also {
                MapUbt.ubtHitRoutePlanningCache()
            }
            if (result != null) return result

            return HLMapLbsManager.getDriveRoute(
                application,
                HLDriveRouteQuery()
                    .apply {
                        // Always uses the ECO credentials, whatever business the caller belongs
                        // to.
                        this.appKey = ECO_APP_KEY
                        setSecretKey(ECO_SECRET_KEY)
                        routeQueryType = "drive_route_query_type_gd"
                        fromPoint = HLLatLonPoint(start.lat, start.lng)
                        toPoint = HLLatLonPoint(end.lat, end.lng)
                        mode = 10
                        setPlateNumber(plateNumber)
                        setStartPoiId(start.poiId)
                        setEndPoiId(end.poiId)
                        if (!passedPoints.isNullOrEmpty()) {
                            setPassedPoints(passedPoints.map { HLLatLonPoint(it.lat, it.lng) })
                        }
                        setDrawTmc(drawTmc)
                    }
            ).also { newResult ->
                if (newResult.drivePath.isNotEmpty() && newResult.drivePath.first() != null) {
                    // 将新的结果缓存到缓存中，并记录缓存时间
                    driveRouteLruCache.put(cacheKey, SoftReference(newResult))
                    driveRouteCacheTime[cacheKey] = SystemClock.elapsedRealtime()
                }
            }
        }

        /**
         * 查询步行路线
         */
        suspend fun queryWalkRoute(
            application: Application,
            start: VehicleLatLng,
            end: VehicleLatLng
        ): HLWalkRouteResult {
            registerLowMemoryListener(application)
            // Passes null stops and an empty plate. Walk entries live in their own 64-slot cache,
            // so they cannot clash with drive entries for the same endpoints.
            val cacheKey = buildRouteCacheKey(start, end, null)
            val cachedResult = walkRouteLruCache.get(cacheKey)?.get()
            val result = cachedResult?.takeIf {
                // 判断缓存是否已经超过了10分钟
                val now = SystemClock.elapsedRealtime()
                val expiredTime = walkRouteCacheTime[cacheKey] ?: 0L
                now - expiredTime < ROUTE_CACHE_TIMEOUT_MS
            }?.also {
                // 命中路线规划缓存埋点
                MapUbt.ubtHitRoutePlanningCache()
            }

            if (result != null) return result

            return HLMapLbsManager.getWalkRoute(application, HLWalkRouteQuery().apply {
                this.appKey = ECO_APP_KEY
                setSecretKey(ECO_SECRET_KEY)
                routeQueryType = "walk_route_query_type_gd"
                fromPoint = HLLatLonPoint(start.lat, start.lng)
                toPoint = HLLatLonPoint(end.lat, end.lng)
            }).also { newResult ->
                if (newResult.walkPath.isNotEmpty() && newResult.walkPath.first() != null) {
                    // As with drive routes, an answer whose first walk path is missing is not
                    // cached, and any older entry stays in place.
                    walkRouteLruCache.put(cacheKey, SoftReference(newResult))
                    // 将新的结果缓存到缓存中，并记录缓存时间
                    walkRouteCacheTime[cacheKey] = SystemClock.elapsedRealtime()
                }
            }
        }

        /**
         * 轨迹纠偏
         */
        suspend fun queryTrackById(
            application: Application,
            bizType: String = "",
            businessIdentify: String = "",
            trackId: String = "",
            strategy: String = "FIT",
            appKey: String = "",
            secretKey: String = ""
        ): HLTrackByIdResult {
            // Nothing is cached here; every call goes to the SDK. strategy is sent as
            // correctionResult, and empty appKey or secretKey defaults are passed on unchanged.
            return HLMapLbsManager
                .getTrackById(application, HLBaseTrackQuery().apply {
                    this.appKey = appKey
                    this.secretKey = secretKey
                    this.bizType = bizType
                    this.businessIdentify = businessIdentify
                    correctionResult = strategy
                    this.trackId = trackId
                })
        }

        /**
         * 查询轨迹
         */
        suspend fun queryDriverTrack(
            application: Application,
            originDriverOrderId: String,
            originPassengerOrderId: String,
            bizType: String = ECO_TYPE,
            businessIdentify: String = ""
        ): HLDriverTrackResult {
            return HLMapLbsManager
                .getDriverTrack(application, HLDriverTrackQuery().apply {
                    // 地图SDK的appKey
                    appKey = getAppKey(bizType)
                    // Credentials come from getAppKey and getSecretKey. The same bizType also
                    // picks the business name below, so all three stay consistent for one call.
                    secretKey = getSecretKey(bizType)
                    // 业务类型
                    this.businessIdentify = businessIdentify
                    // 明文司机单号
                    this.originDriverOrderId = originDriverOrderId
                    // 明文乘客单号
                    this.originPassengerOrderId = originPassengerOrderId
                    // 密文司机单号
                    this.driverOrderId = originDriverOrderId.md5Hash() ?: ""
                    // 密文乘客单号
                    this.passengerOrderId = originPassengerOrderId.md5Hash() ?: ""
                    // 业务名称
                    this.bizType = getBizType(bizType)
                })
        }

        /**
         * HITCH_TYPE maps to the hitch key, QUICK_DELIVERY_TYPE to the freight key, and any other
         * string, including an empty one, to the ECO key.
         */
        private fun getAppKey(bizType: String): String = when (bizType) {
            HITCH_TYPE -> "YOUR_HITCH_APP_KEY"
            QUICK_DELIVERY_TYPE -> "YOUR_FREIGHT_APP_KEY"
            else -> ECO_APP_KEY
        }

        /**
         * Uses the same three-way split as getAppKey, so each key pair stays matched for a given
         * bizType.
         */
        private fun getSecretKey(bizType: String): String = when (bizType) {
            HITCH_TYPE -> "YOUR_HITCH_SECRET_KEY"
            QUICK_DELIVERY_TYPE -> "YOUR_FREIGHT_SECRET_KEY"
            else -> ECO_SECRET_KEY
        }

        /**
         * QUICK_DELIVERY_TYPE passes through unchanged, "1" becomes "biz_hitch", and anything else
         * becomes "biz_eco".
         */
        private fun getBizType(bizType: String): String = when (bizType) {
            HITCH_TYPE -> "biz_hitch"
            QUICK_DELIVERY_TYPE -> QUICK_DELIVERY_TYPE
            else -> "biz_eco"
        }

        private fun String.md5Hash(): String? {
            return try {
                // Empty input returns "" without hashing. A thrown exception is printed and also
                // gives "". The callers' `?: ""` only matters if MD5Utils.md5 itself returns null.
                if (!TextUtils.isEmpty(this)) MD5Utils.md5(this) else ""
            } catch (exception: Exception) {
                exception.printStackTrace()
                ""
            }
        }

        /**
         * 根据路线 id 查询驾车路线
         */
        suspend fun queryDriveRouteById(
            application: Application,
            driveRouteId: String?
        ): HLDriveRouteByIdResult {
            registerLowMemoryListener(application)
            // The key is just the hash of the route id, and a null id gives "0". It goes into the
            // same cache and timestamp map that queryDrivePath uses.
            val cacheKey = (driveRouteId?.hashCode() ?: 0).toString()
            // The as? cast yields null when the entry under this key is not an
            // HLDriveRouteByIdResult, and that case is treated as a miss.
            val cachedResult = driveRouteLruCache.get(cacheKey)?.get() as? HLDriveRouteByIdResult
            val result = cachedResult?.takeIf {
                val now = SystemClock.elapsedRealtime()
                val expiredTime = driveRouteCacheTime[cacheKey] ?: 0L
                now - expiredTime < ROUTE_CACHE_TIMEOUT_MS
            }
            // Unlike the other route queries, a hit here reports no cache-hit event.
            if (result != null) return result

            return HLMapLbsManager
                .getDriveRouteById(HLDriveRouteQuery().apply {
                    this.appKey = ECO_APP_KEY
                    setSecretKey(ECO_SECRET_KEY)
                    routeQueryType = "drive_route_query_type_hello"
                    // With a null id, setDriveRouteId is not called at all, and the query goes out
                    // without a route id.
                    driveRouteId?.let { setDriveRouteId(it) }
                }).also { newResult ->
                    if (newResult.drivePath.isNotEmpty() && newResult.drivePath.first() != null) {
                        driveRouteLruCache.put(cacheKey, SoftReference(newResult))
                        driveRouteCacheTime[cacheKey] = SystemClock.elapsedRealtime()
                    }
                }
        }

        /**
         * 计算点到直线的距离。
         */
        suspend fun calculatePointToLineDistance(
            focus: VehicleLatLng,
            A: VehicleLatLng,
            B: VehicleLatLng
        ): Double {
            /**
             * A，B为直线上的两点，focus为偏离点
             */
            if (B.lng == A.lng) return abs(focus.lng - A.lng)
            // Treats lng as x and lat as y on a flat plane. A line with equal lng on both ends
            // returns the longitude difference between focus and that line.
            val k = (B.lat - A.lat) / (B.lng - A.lng) //斜率k
            // The intercept comes from point A, so the line passes through A with slope k.
            val b = A.lat - k * A.lng //截距b
            // Coordinates are raw degrees, so the distance is in degrees, not meters. For example,
            // A=(0,0) and B=(2,2) give k=1 and b=0. A focus at lng 1, lat 0 gives |1−0+0|/√2 ≈
            // 0.707.
            return abs(k * focus.lng - focus.lat + b) / sqrt(1 + k * k)
        }

        /**
         * 轨迹坐标稀释
         * 第一个点和最后一个点永远不会被抽稀掉
         */
        suspend fun dilutingWithLocations(
            locations: List<VehicleLatLng>,
            dilutePointDistance: Double
        ): List<VehicleLatLng> {
            // Empty input returns an empty list. Otherwise the first point is always kept.
            val filterList = ArrayList<VehicleLatLng>()
            if (locations.isEmpty()) return filterList
            filterList.add(locations[0])
            // Each interior point is measured against the line from the last kept point, not its
            // original neighbour, to the next original point. With two or fewer points the loop
            // does not run.
            for (i in 1 until locations.size - 1) {
                if (calculatePointToLineDistance(
                        locations[i], filterList[filterList.size - 1],
                        locations[i + 1]
                    ) >= dilutePointDistance
                )
                    // A point is kept when its offset reaches dilutePointDistance, given in the
                    // same degree units as calculatePointToLineDistance. Points exactly on the
                    // threshold are kept.
                    filterList.add(locations[i])
            }
            // The size check stops a one-point list from adding its only point twice.
            if (locations.size > 1) filterList.add(locations[locations.size - 1])
            return filterList
        }

        /**
         * 轨迹压缩
         */
        fun compressString(data: String): String {
            // The string is Base64-encoded first, and the encoded text is then compressed.
            return ZipUtils.compress(Base64Utils.encode(data))
        }


        /**
         * 将经纬度坐标序列编码为 Google Polyline 格式。
         */
        fun encodePolyline(polyline: List<VehicleLatLng>, precision: Int): String {
            // The previous values start at 0, so the first point is written as absolute values and
            // every later point as a delta.
            var lastLat = 0
            var lastLng = 0

            val encodedPolyline = StringBuffer()
            polyline.forEach { loc ->
                // Convert latitude and longitude to integers
                val lat = (loc.lat * 1E6 / precision).toInt()
                // The scale is 1E6 / precision, so precision 10 gives 100,000 units per degree.
                // toInt truncates toward zero: 31.123456 becomes 3112345.6, then 3112345.
                val lng = (loc.lng * 1E6 / precision).toInt()

                // Compute differences
                val dLat = lat - lastLat
                val dLng = lng - lastLng

                // Encode the differences
                encodedPolyline.append(encodeSignedNumber(dLat))
                // Each point writes its latitude delta, then its longitude delta. decodePolyline
                // reads them back in the same order.
                encodedPolyline.append(encodeSignedNumber(dLng))

                // Update last values
                lastLat = lat
                lastLng = lng
            }

            return encodedPolyline.toString()
        }

        /**
         * 将整数编码为 Polyline 字符串格式。
         *
         * @param num 带符号的整数
         * @return 编码后的字符串
         */
        private fun encodeSignedNumber(num: Int): StringBuffer {
            // 左移一位，如果是负数，取反
            val sgnNum = (num shl 1).let { if (num < 0) it.inv() else it }
            // Zig-zag mapping puts the sign in the lowest bit: 3 becomes 6, and −3 becomes −6,
            // then its inverse 5, so small negatives stay small.
            return encodeVarint(sgnNum)
        }

        /**
         * 将整数编码为 Polyline 字符串格式。
         *
         * @param num 无符号整数
         * @return 编码后的字符串
         */
        private fun encodeVarint(num: Int): StringBuffer {
            var value = num
            val buffer = StringBuffer()
            // Emits 5-bit groups, low group first. 0x20 marks that more groups follow, and +63
            // moves each group into printable ASCII. For example, 100 gives (32|4)+63=99 'c', then
            // 3+63=66 'B'.
            while (value >= 0x20) {
                buffer.append(((0x20 or (value and 0x1f)) + 63).toChar())
                value = value shr 5
            }
            buffer.append((value + 63).toChar())
            return buffer
        }

        /**
         * 解码 Polyline 字符串为轨迹坐标数组。
         *
         * @param encodedString 编码后的 Polyline 字符串
         * @param precision     精度
         * @return 坐标点数组
         */
        fun decodePolyline(encodedString: String, precision: Int): ArrayList<VehicleLatLng> {
            val length = encodedString.length
            var index = 0
            var lat = 0
            var lng = 0
            // The capacity is only an estimate. Each point needs at least two characters, one per
            // coordinate.
            val polyline = ArrayList<VehicleLatLng>(length / 3) // 预估容量
            while (index < length) {
                var shift = 0
                var result = 0
                var b: Int
                do {
                    // A string that ends in the middle of a number reads past its end and throws
                    // StringIndexOutOfBoundsException.
                    b = encodedString[index++].code - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20)
                // Reverses the zig-zag mapping: an odd 5 gives (5 shr 1).inv() = −3, and an even 6
                // gives 3.
                val dLat = if ((result and 1) != 0) (result shr 1).inv() else result shr 1
                lat += dLat

                shift = 0
                result = 0
                do {
                    b = encodedString[index++].code - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20)
                val dLng = if ((result and 1) != 0) (result shr 1).inv() else result shr 1
                lng += dLng

                // Multiplying by precision/1E6 undoes the encoder's scale: with precision 10,
                // 3112345 becomes 31.12345. Decoding with a different precision rescales every
                // point.
                polyline.add(
                    VehicleLatLng(
                        lat * (precision / 1E6),
                        lng * (precision / 1E6)
                    )
                )
            }
            return polyline
        }

        /**
         * 废弃该方法
         */
        @Deprecated("废弃该方法", ReplaceWith("queryDrivePathEta"))
        suspend fun queryDriverEta(
            application: Application,
            start: VehicleLatLng,
            end: VehicleLatLng
        ) = queryDriveRoute(application, start, end, null)
            .drivePath
            .firstOrNull()
            ?.let { it.distance to it.duration }
    }
}
