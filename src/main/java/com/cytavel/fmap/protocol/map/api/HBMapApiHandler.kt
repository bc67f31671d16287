/*
 * Turns a command name and a JSON parameter string into a call on the matching map operation. The
 * operations are grouped into the map, marker, polygon, polyline, circle, navigator and location
 * APIs that IHBMapApiInterfaces hands out. Control enters through handler, which either runs the
 * dispatch on the caller's thread or queues it on an executor that is fetched lazily and kept in
 * shared object state. resolveDrawCase matches the command against MopedMapMethodType values,
 * decodes the parameters with getParams or getParamList, and forwards the context, map, command
 * name and callback unchanged. Decoding failures never throw here: they become null, an empty list
 * or an empty string for the target API to handle.
 */
package com.cytavel.fmap.protocol.map.api

import android.content.Context

import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.circle.MopedMapCircleParams
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeoCodeBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapDistanceBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapUpdateParamsBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapZoomBoundsBean
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkSelectBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapCoverBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointIncludeBean
import com.cytavel.fmap.protocol.map.beans.polyline.MopedMapPolylineParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapNavigatorBean
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterSearchParams
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapScreenCoordinateBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import com.cytavel.fmap.protocol.utils.HBJsonUtils
import com.cytavel.fmap.protocol.utils.SingleExecutorUtil

import java.util.concurrent.ExecutorService

/**
 * Holds no state apart from the cached executor, so one instance serves every map and every
 * caller.
 */
object HBMapApiHandler {

    /**
     * Null until the first asynchronous call, then reused by doDrawAction for all later
     * asynchronous calls instead of requesting a new executor each time.
     */
    private var singleThreadExecutor: ExecutorService? = null

    /**
     * Decodes one object of type cls. Any exception from HBJsonUtils, such as one caused by
     * malformed JSON, is swallowed and reported as null, so callers receive a nullable bean and
     * must handle absent parameters themselves.
     */
    private fun <T> getParams(paramsStr: String, cls: Class<T>): T? {
        return try {
            HBJsonUtils.fromJson(paramsStr, cls)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Decodes a JSON array into a list. Both a null result and a thrown exception collapse to an
     * empty list, so a target such as drawMark or clearMarkById receives an empty list rather than
     * an error when the input cannot be decoded.
     */
    fun <T> getParamList(paramsStr: String, cls: Class<T>): List<T> {
        return try {
            HBJsonUtils.fromJsonList(paramsStr, cls) ?: listOf()
        } catch (e: Exception) {
            listOf()
        }
    }

    /**
     * Public entry point. isDrawAsync is nullable and only an explicit true selects the queued
     * path; false and null both dispatch synchronously on the calling thread.
     */
    fun handler(context: Context,
                map: HBMap,
                method: String,
                params: String,
                apiOpt: IHBMapApiInterfaces,
                callback: IHBMapApiCallback, isDrawAsync: Boolean? = false) {

        // 是否开启异步线程绘制
        if (isDrawAsync == true) {
            // Only the submission is guarded here. The dispatch itself runs later on the executor,
            // so handler returns before the map operation has run, and any result arrives solely
            // through callback.
            try {
                doDrawAction(method, context, map, params, apiOpt, callback)
            } catch (e: Exception) {
            }
        } else {
            // On this path, exceptions thrown during the dispatch or by the target API are not
            // caught and propagate to the caller of handler.
            resolveDrawCase(method, context, map, params, apiOpt, callback)
        }

    }

    /**
     * Queues one dispatch on the shared executor. It takes the same arguments as resolveDrawCase,
     * so the queued work is identical to the synchronous path.
     */
    private fun doDrawAction(
        method: String,
        context: Context,
        map: HBMap,
        params: String,
        apiOpt: IHBMapApiInterfaces,
        callback: IHBMapApiCallback
    ) {
        // The executor is fetched from SingleExecutorUtil only on first use and stored for reuse.
        if (singleThreadExecutor == null) {
            singleThreadExecutor = SingleExecutorUtil.getInstance().getSingle()
        }
        // Because of the safe-call, if getSingle returned null nothing is queued and the command
        // is dropped without any callback.
        singleThreadExecutor?.execute {
            // Exceptions inside the queued task are swallowed, so a failing command does not
            // escape the executor's thread; in that case the callback may never be invoked.
            try {
                resolveDrawCase(method, context, map, params, apiOpt, callback)
            } catch (e: Exception) {
            }
        }

    }

    /**
     * Each branch picks the API group, decodes params into the bean type that operation expects,
     * and passes method through so the callback can tell which command produced a result.
     */
    private fun resolveDrawCase(method: String,
                                context: Context,
                                map: HBMap,
                                params: String,
                                apiOpt: IHBMapApiInterfaces,
                                callback: IHBMapApiCallback){
        // There is no else branch. A method string that matches none of the values, including a
        // typo or a case difference, does nothing, and the callback is not called from here.
        when(method) {
            // 地图操作
            MopedMapMethodType.FK_MAP_CLEAR_ALL.value -> {
                apiOpt.getMapOptApi()
                    .drawClearMap(context, map, method, callback)
            }
            // params holds a single JSON object here; if it fails to decode, drawUpdateMap
            // receives null.
            MopedMapMethodType.FK_MAP_UPDATE.value -> {
                apiOpt.getMapOptApi()
                    .drawUpdateMap(context, map, method, getParams(params, MopedMapUpdateParamsBean::class.java), callback)
            }
            MopedMapMethodType.FK_MAP_MOVE_TO_CURR_POINT.value -> {
                apiOpt.getMapOptApi()
                    .moveToCurrPoint(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_MOVE_TO_POINT.value -> {
                apiOpt.getMapOptApi()
                    .moveToPoint(context, map, method, getParams(params, MopedMapPointBean::class.java), callback)
            }
            // The two zoom-by-points commands share MopedMapZoomBoundsBean and differ only in
            // which API method they call, zoomMapByPoints or zoomMapByPointsAnim.
            MopedMapMethodType.FK_MAP_ZOOM_BY_POINTS.value -> {
                apiOpt.getMapOptApi()
                    .zoomMapByPoints(context, map, method, getParams(params, MopedMapZoomBoundsBean::class.java), callback)
            }
            MopedMapMethodType.FK_MAP_ZOOM_BY_POINTS_ANIM.value -> {
                apiOpt.getMapOptApi()
                    .zoomMapByPointsAnim(context, map, method, getParams(params, MopedMapZoomBoundsBean::class.java), callback)
            }
            MopedMapMethodType.FK_MAP_GET_MY_LOCATION.value -> {
                apiOpt.getMapOptApi()
                    .getMyLocation(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_GET_CENTER_COORDINATE.value -> {
                apiOpt.getMapOptApi()
                    .getCurrCenter(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_GET_CURR_LEVEL.value -> {
                apiOpt.getMapOptApi()
                    .getCurrZoomLevel(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_GET_POINT_DISTANCE.value -> {
                apiOpt.getMapOptApi()
                    .getPointDis(context, map, method, getParams(params, MopedMapDistanceBean::class.java), callback)
            }
            MopedMapMethodType.FK_MAP_SCALE_PRE_PIXEL.value -> {
                apiOpt.getMapOptApi()
                    .getScalePrePixel(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_VISIBLE_REGION.value -> {
                apiOpt.getMapOptApi()
                    .getVisibleRegion(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_SET_POINT_TO_CENTER.value -> {
                apiOpt.getMapOptApi()
                    .setPointToCenter(context, map, method, getParams(params, MopedMapScreenCoordinateBean::class.java), callback)
            }
            MopedMapMethodType.FK_MAP_ZOOM_IN.value -> {
                apiOpt.getMapOptApi()
                    .zoomIn(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_ZOOM_OUT.value -> {
                apiOpt.getMapOptApi()
                    .zoomOut(context, map, method, callback)
            }
            MopedMapMethodType.FK_MAP_SET_USER_LOCATION_ICON.value -> {
                apiOpt.getMapOptApi().setUserLocationIcon(context, map, method, getParams(params, MopedMapIConBean::class.java), callback)
            }
            // 标记
            MopedMapMethodType.FK_MARKER_DRAW.value -> {
                // Marker drawing expects a JSON array, so one call can add several markers; an
                // undecodable array reaches drawMark as an empty list.
                apiOpt.getMarkerOptApi()
                    .drawMark(context, map, method, getParamList(params, MopedMapMarkBean::class.java), callback)
            }
            MopedMapMethodType.FK_MARKER_SELECT_BY_ID.value -> {
                apiOpt.getMarkerOptApi()
                    .selectMarkById(context, map, method, getParams(params, MopedMapMarkSelectBean::class.java), callback)
            }
            MopedMapMethodType.FK_MARKER_UN_SELECT.value -> {
                apiOpt.getMarkerOptApi()
                    .unSelectMark(context, map, method, callback)
            }
            MopedMapMethodType.FK_MARKER_UN_SELECT_BY_ID.value -> {
                apiOpt.getMarkerOptApi()
                    .unSelectMarkById(context, map, method, getParams(params, MopedMapMarkSelectBean::class.java), callback)
            }
            MopedMapMethodType.FK_MARKER_GET_BY_ID.value -> {
                // Identifier-style parameters are decoded as a String through the same JSON path.
                // On failure or null the API receives "" instead of null, so these targets see an
                // empty identifier rather than a missing one.
                apiOpt.getMarkerOptApi()
                    .getMarkerById(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            MopedMapMethodType.FK_MARKER_CLEAR_BY_TAG.value -> {
                apiOpt.getMarkerOptApi()
                    .clearMarkByTag(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            MopedMapMethodType.FK_MARKER_CLEAR_BY_ID.value -> {
                // Clearing by id takes a list of ids, whereas clearing by tag takes a single
                // string, so the two commands need differently shaped params.
                apiOpt.getMarkerOptApi()
                    .clearMarkById(context, map, method, getParamList(params, String::class.java), callback)
            }
            MopedMapMethodType.FK_MARKER_KEEP_BY_TAG.value -> {
                apiOpt.getMarkerOptApi()
                    .keepMarkerByTag(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            MopedMapMethodType.FK_MARKER_CLEAR_ALL.value -> {
                apiOpt.getMarkerOptApi()
                    .clearAllMarkerItem(context, map, method, callback)
            }
            MopedMapMethodType.FK_MARKER_HAS_SHOW.value -> {
                apiOpt.getMarkerOptApi()
                    .getHasShowMarker(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            // This command decodes a single MopedMapMarkBean, unlike FK_MARKER_DRAW which takes a
            // list, and forwards it to updateMarkerByTag.
            MopedMapMethodType.FK_MARKER_UPDATE_BY_ID.value -> {
                apiOpt.getMarkerOptApi()
                    .updateMarkerByTag(context, map, method, getParams(params, MopedMapMarkBean::class.java), callback)
            }
            // 覆盖物
            MopedMapMethodType.FK_POLYGON_DRAW.value -> {
                // Polygons follow the marker pattern: drawing takes a list of MopedMapCoverBean,
                // clear-by-id takes a list of ids, and the tag and single-id commands take a
                // string.
                apiOpt.getPolygonOptApi()
                    .drawPolygon(context, map, method, getParamList(params, MopedMapCoverBean::class.java), callback)
            }
            MopedMapMethodType.FK_POLYGON_CLEAR_ALL.value -> {
                apiOpt.getPolygonOptApi()
                    .clearAllPolygonItem(context, map, method, callback)
            }
            MopedMapMethodType.FK_POLYGON_CLEAR_BY_ID.value -> {
                apiOpt.getPolygonOptApi()
                    .clearPolygonById(context, map, method, getParamList(params, String::class.java), callback)
            }
            MopedMapMethodType.FK_POLYGON_CLEAR_BY_TAG.value -> {
                apiOpt.getPolygonOptApi()
                    .clearPolygonByTag(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            MopedMapMethodType.FK_POLYGON_KEEP_BY_TAG.value -> {
                apiOpt.getPolygonOptApi()
                    .keepPolygonByTag(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            MopedMapMethodType.FK_POLYGON_GET_BY_ID.value -> {
                apiOpt.getPolygonOptApi()
                    .getPolygonById(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            // Point-in-polygon test; its inputs travel together in one MopedMapPointIncludeBean.
            MopedMapMethodType.FK_POLYGON_IS_INCLUDE.value -> {
                apiOpt.getPolygonOptApi()
                    .isPolygonIncludePoint(context, map, method, getParams(params, MopedMapPointIncludeBean::class.java), callback)
            }
            // polyline
            MopedMapMethodType.FK_POLYLINE_DRAW.value -> {
                // Unlike markers and polygons, polyline drawing decodes one MopedMapPolylineParams
                // object rather than a list.
                apiOpt.getPolylineOptApi()
                    .drawPolyline(context, map, method, getParams(params, MopedMapPolylineParams::class.java), callback)
            }
            MopedMapMethodType.FK_POLYLINE_CLEAR_BY_TAG.value -> {
                apiOpt.getPolylineOptApi()
                    .clearPolylineByTag(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            MopedMapMethodType.FK_POLYLINE_CLEAR_BY_ID.value -> {
                apiOpt.getPolylineOptApi()
                    .clearPolylineById(context, map, method, getParamList(params, String::class.java), callback)
            }
            MopedMapMethodType.FK_POLYLINE_GET_BY_ID.value -> {
                apiOpt.getPolylineOptApi()
                    .getPolylineById(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            // circle
            MopedMapMethodType.FK_CIRCLE_DRAW.value -> {
                // Circle commands use a single MopedMapCircleParams for drawing and strings for
                // tag or id lookups; no clear-by-id or clear-all circle command is routed.
                apiOpt.getCircleOptApi()
                    .drawCircle(context, map, method, getParams(params, MopedMapCircleParams::class.java), callback)
            }
            MopedMapMethodType.FK_CIRCLE_CLEAR_BY_TAG.value -> {
                apiOpt.getCircleOptApi()
                    .clearCircleByTag(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            MopedMapMethodType.FK_CIRCLE_GET_BY_ID.value -> {
                apiOpt.getCircleOptApi()
                    .getCircleById(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            // 路径规划
            MopedMapMethodType.FK_NAVIGATOR.value -> {
                // Navigation takes a list of MopedMapNavigatorBean, while route planning and route
                // calculation each take a single params object.
                apiOpt.getNavigatorOptApi()
                    .navigator(context, map, method, getParamList(params, MopedMapNavigatorBean::class.java), callback)
            }
            MopedMapMethodType.FK_ROUTER_LINE.value -> {
                apiOpt.getNavigatorOptApi()
                    .routePath(context, map, method, getParams(params, MopedMapRouterParams::class.java), callback)
            }
            MopedMapMethodType.FK_ROUTER_CALCULATE.value -> {
                apiOpt.getNavigatorOptApi()
                    .calculateRouteSearchResult(context, map, method, getParams(params, MopedMapRouterSearchParams::class.java), callback)
            }
            MopedMapMethodType.FK_ROUTER_CLEAR.value -> {
                // Callers reach this branch with "fk_router_path_clear_by_id", and it passes one
                // decoded string to clearRoute.
                apiOpt.getNavigatorOptApi()
                    .clearRoute(context, map, method, getParams(params, String::class.java) ?: "", callback)
            }
            // regeo
            MopedMapMethodType.FK_REGEO_LOCATION_INFO.value -> {
                // Reverse geocoding decodes an HBFMapReGeoCodeBean; the location-type query that
                // follows ignores params entirely.
                apiOpt.getLocationOptApi()
                    .getLocationInfo(context, map, method, getParams(params, HBFMapReGeoCodeBean::class.java), callback)
            }
            MopedMapMethodType.FK_LOCATION_TYPE_INFO.value -> {
                apiOpt.getLocationOptApi()
                    .getLocationType(context, map, method, callback)
            }
        }
    }

}
