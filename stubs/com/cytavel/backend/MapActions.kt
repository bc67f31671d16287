/*
 * The location services' actions on the backend stand-in (GatewayStandIn): the signed LBS web calls
 * (lbs.map.<method>). Each call carries arg0 (JSON text) and arg1 (appKey, timestamp and signature:
 * md5 of arg0 + timestamp + the app's secret); a call whose app key is not known or whose signature
 * does not match is refused with 10007.
 * State keys: "lbsSecrets" (appKey -> secretKey), "lbsPois" (list of POIs: id, name, type, location
 * "lng,lat", address, geofenceId), "lbsAddresses" (list of addresses: lat, lng, formattedAddress,
 * addressComponent), "lbsReGeoError" (an error code that lbs.map.reGeoCodingSearch answers with),
 * "lbsTracks" (trackId -> map with "origin" and "corrected" point lists),
 * "lbsDriverTracks" (hashed driver order id -> point list); points are maps with lat and lng;
 * "lbsSpots" (pick-up spots: id, name, lat, lon, for lbs.map.smartRecommend);
 * "sctxPositions" (driver order id -> positions uploaded by lbs.sctx.uploadDriverPosition);
 * "userPositions" (passenger order id -> map with lat and lon, for hitch.driver.getUserPosition).
 */
package com.cytavel.backend

import org.codehaus.jackson.map.ObjectMapper
import java.security.MessageDigest
import kotlin.math.cos
import kotlin.math.sqrt

object MapActions {
    private val mapper = ObjectMapper()

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        .joinToString("") { "%02x".format(it) }

    private fun Any?.asDouble() = (this as? Number)?.toDouble() ?: this?.toString()?.toDoubleOrNull() ?: 0.0

    @Suppress("UNCHECKED_CAST")
    private fun <T> MutableMap<String, Any?>.list(key: String) = (this[key] as? List<T>) ?: emptyList()

    @Suppress("UNCHECKED_CAST")
    private fun <T> MutableMap<String, Any?>.map(key: String) = (this[key] as? Map<String, T>) ?: emptyMap()

    /** The checked arg0 of a signed call. */
    @Suppress("UNCHECKED_CAST")
    private fun signedArg0(request: Map<String, Any?>, state: MutableMap<String, Any?>): Map<String, Any?> {
        val arg0 = request["arg0"]?.toString() ?: ""
        val arg1 = request["arg1"] as? Map<String, Any?> ?: emptyMap()
        val secret = state.map<String>("lbsSecrets")[arg1["appKey"]?.toString()]
        val signature = (arg1["signature"] ?: arg1["sign"])?.toString()
        if (secret == null || signature != md5(arg0 + arg1["timestamp"] + secret)) {
            throw GatewayStandIn.Failure(10007, "invalid signature")
        }
        return if (arg0.isEmpty()) emptyMap() else mapper.readValue(arg0, Map::class.java) as Map<String, Any?>
    }

    /** Metres between two points (flat approximation, good for a city). */
    private fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dy = (lat2 - lat1) * 111_320.0
        val dx = (lng2 - lng1) * 111_320.0 * cos(Math.toRadians((lat1 + lat2) / 2))
        return sqrt(dx * dx + dy * dy)
    }

    private fun lngLat(poi: Map<String, Any?>) = poi["location"]?.toString()?.split(",")?.map { it.asDouble() }

    @Suppress("UNCHECKED_CAST")
    private fun searchPois(arg0: Map<String, Any?>, state: MutableMap<String, Any?>, byGeofence: Boolean): Map<String, Any?> {
        val keywords = (arg0["keywords"] as? List<Any?>)?.mapNotNull { it?.toString()?.takeIf { k -> k.isNotEmpty() } } ?: emptyList()
        val location = arg0["location"] as? Map<String, Any?>
        val limit = (arg0["offset"] as? Number)?.toInt()?.takeIf { it > 0 } ?: 20
        val pois = state.list<Map<String, Any?>>("lbsPois")
            .filter { poi -> !byGeofence || poi["geofenceId"] == arg0["geofenceId"] }
            .filter { poi -> keywords.all { poi["name"]?.toString()?.contains(it) == true } }
            .map { poi ->
                val at = lngLat(poi)
                if (location == null || at == null || at.size != 2) poi
                else poi + ("distance" to metres(location["lat"].asDouble(), location["lng"].asDouble(), at[1], at[0]).toInt().toString())
            }
            .sortedBy { it["distance"]?.toString()?.toIntOrNull() ?: 0 }
            .take(limit)
        return mapOf("status" to 1, "data" to mapOf("pois" to pois))
    }

    init {
        GatewayStandIn.register("lbs.map.poiSearch") { request, state ->
            searchPois(signedArg0(request, state), state, request["method"] == "geofenceSearch")
        }
        GatewayStandIn.register("lbs.map.smartPoiSearch") { request, state -> searchPois(signedArg0(request, state), state, false) }
        // The nearest known address within the radius (or any, for radius 0); infoCode 10000 when found.
        GatewayStandIn.register("lbs.map.reGeoCodingSearch") { request, state ->
            (state["lbsReGeoError"] as? Int)?.let { throw GatewayStandIn.Failure(it, "too many requests") }
            @Suppress("UNCHECKED_CAST")
            val point = signedArg0(request, state).let { (it["point"] as? Map<String, Any?>) to it["radius"].asDouble() }
            val lat = point.first?.get("lat").asDouble()
            val lng = point.first?.get("lng").asDouble()
            val nearest = state.list<Map<String, Any?>>("lbsAddresses")
                .map { it to metres(lat, lng, it["lat"].asDouble(), it["lng"].asDouble()) }
                .filter { point.second <= 0 || it.second <= point.second }
                .minByOrNull { it.second }?.first
            mapOf(
                "infoCode" to if (nearest != null) "10000" else "20800",
                "data" to mapOf("reGeoCodesList" to listOfNotNull(nearest?.filterKeys { it != "lat" && it != "lng" }))
            )
        }
        GatewayStandIn.register("lbs.map.queryTrack") { request, state ->
            val track = state.map<Map<String, Any?>>("lbsTracks")[signedArg0(request, state)["trackId"]?.toString()]
            mapOf("data" to mapOf("tracks" to listOfNotNull(track?.let {
                mapOf("originTrack" to listOf(mapOf("points" to it["origin"])), "correctedTrack" to mapOf("points" to it["corrected"]))
            })))
        }
        // The spots within the radius of the point, nearest first, with their distance (m).
        GatewayStandIn.register("lbs.map.smartRecommend") { request, state ->
            val arg0 = signedArg0(request, state)
            @Suppress("UNCHECKED_CAST")
            val point = arg0["point"] as? Map<String, Any?> ?: emptyMap()
            val radius = arg0["radius"].asDouble()
            val spots = state.list<Map<String, Any?>>("lbsSpots")
                .map { it + ("distance" to metres(point["lat"].asDouble(), point["lng"].asDouble(), it["lat"].asDouble(), it["lon"].asDouble())) }
                .filter { radius <= 0 || (it["distance"] as Double) <= radius }
                .sortedBy { it["distance"] as Double }
            mapOf("status" to 1, "data" to mapOf("recommendStopsResultList" to spots, "source" to "5", "sorbType" to 1))
        }
        // Keeps each order's uploaded positions; answers how many positions were taken.
        GatewayStandIn.register("lbs.sctx.uploadDriverPosition") { request, state ->
            @Suppress("UNCHECKED_CAST")
            val orders = signedArg0(request, state)["orders"] as? List<Map<String, Any?>> ?: emptyList()
            @Suppress("UNCHECKED_CAST")
            val kept = state.getOrPut("sctxPositions") { LinkedHashMap<String, MutableList<Any?>>() } as MutableMap<String, MutableList<Any?>>
            orders.sumOf { order ->
                val positions = order["positions"] as? List<Any?> ?: emptyList()
                kept.getOrPut(order["driverOrderId"].toString()) { ArrayList() }.addAll(positions)
                positions.size
            }
        }
        // A passenger's last position for the driver; an order with none is refused with 1.
        GatewayStandIn.register("hitch.driver.getUserPosition") { request, state ->
            state.map<Any?>("userPositions")[request["orderId"]?.toString()] ?: throw GatewayStandIn.Failure(1, "no position")
        }
        GatewayStandIn.register("lbs.map.sctxQueryDriverTrack") { request, state ->
            val points = state.map<Any?>("lbsDriverTracks")[signedArg0(request, state)["driverOrderId"]?.toString()]
            mapOf("data" to mapOf("trackPoints" to (points ?: emptyList<Any?>())))
        }
    }
}
