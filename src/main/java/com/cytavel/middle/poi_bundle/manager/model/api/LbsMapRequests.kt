/*
 * Declares the JSON bodies and answers of the signed LBS gateway calls: reverse geocoding, POI
 * search and driving route. Each request is an LbsMapRequest whose action comes from its
 * ActionValue. Its arg0 carries the call's own arguments and arg1 carries the shared signature.
 * Answers arrive wrapped in LbsMapResult, and every answer class ignores unknown fields, so extra
 * server fields do not stop parsing.
 */
package com.cytavel.middle.poi_bundle.manager.model.api

import com.cytavel.middle.poi_bundle.manager.model.PoiApiModel
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/** A point, longitude first. */
class RouteLngLat(var lng: Double = 0.0, var lat: Double = 0.0)

/** The signing part of an LBS call: [sign] is MD5(appKey + timestamp + secret) over the [timestamp] sent. */
open class LbsSignArg(var timestamp: String, var appKey: String, var source: String, var sign: String)

/**
 * These three signature classes add nothing to LbsSignArg; each only names the call it signs.
 */
class RegeoArg1(timestamp: String, appKey: String, source: String, sign: String) : LbsSignArg(timestamp, appKey, source, sign)
class PoiArg1(timestamp: String, appKey: String, source: String, sign: String) : LbsSignArg(timestamp, appKey, source, sign)
class RouteArg1(timestamp: String, appKey: String, source: String, sign: String) : LbsSignArg(timestamp, appKey, source, sign)

class RegeoArg0(var point: RouteLngLat)

class PoiArg0(var type: String, var keywords: List<String>, var cityCode: String?)

/**
 * A route from originPos to destPos. wayPoints stays null unless it is set.
 */
class RouteArg0(var originPos: List<RouteLngLat>, var destPos: RouteLngLat) {
    var wayPoints: List<RouteLngLat>? = null
}

/** An LBS call: [method] names the service method, [arg0] its arguments, [arg1] the signature. */
open class LbsMapRequest<A> : PoiApiModel() {
    /**
     * Null until the caller sets it; its type depends on the request kind.
     */
    var arg0: A? = null
    var arg1: LbsSignArg? = null
    /**
     * The service method name; the action itself comes from the class's ActionValue.
     */
    var method: String? = null
}

@ActionValue("lbs.poi.reGeoCodingSearch")
class RegeoCodeRequest : LbsMapRequest<RegeoArg0>()

@ActionValue("lbs.poi.poiSearch")
class PoiSearchRequest : LbsMapRequest<PoiArg0>()

@ActionValue("lbs.poi.driveRouteByServer")
class GetDriveRouteRequest : LbsMapRequest<RouteArg0>()

/** The LBS answer around its payload. */
@JsonIgnoreProperties(ignoreUnknown = true)
class LbsMapResult<T> {
    /**
     * Null when the answer carries no payload.
     */
    var data: T? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class RegeoCodeData {
    var reGeoCodesList: List<RegeoCodeItem>? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class RegeoCodeItem {
    /**
     * Defaults to empty, so a missing list reads as no POIs.
     */
    var pois: List<RegeoPoi> = emptyList()
    var formattedAddress: String? = null
    var addressComponent: RegeoAddressComponent? = null
}

/** [location] is "lng,lat". */
@JsonIgnoreProperties(ignoreUnknown = true)
class RegeoPoi {
    var id: String? = null
    /**
     * Empty text when absent, so check it before splitting it into longitude and latitude.
     */
    var location: String = ""
    var name: String? = null
    var address: String? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class RegeoAddressComponent {
    var cityCode: String? = null
    var adCode: String? = null
    var city: String? = null
    var district: String? = null
    var province: String? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class PoiSearchData {
    var pois: List<LbsPoi>? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class LbsPoi {
    var id: String? = null
    var type: String? = null
    /**
     * Distance and location arrive as text, so the reader must parse them.
     */
    var distance: String? = null
    var name: String? = null
    var location: String? = null
    var adCode: String? = null
    var adName: String? = null
    var cityCode: String? = null
    var cityName: String? = null
    var address: String? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class DriveRouteData {
    var paths: List<DriveRoutePath>? = null
}

/** [duration] in seconds, [distance] in metres. */
@JsonIgnoreProperties(ignoreUnknown = true)
class DriveRoutePath {
    var duration: String? = null
    var distance: String? = null
    /**
     * The route's shape as a list of points, longitude first.
     */
    var polylines: List<RouteLngLat>? = null
}
