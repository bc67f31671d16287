/*
 * Declares the map operations an implementation must provide, all with the same shape: an Android
 * Context, a nullable HBMap, a method string and an IHBMapApiCallback, plus an optional request
 * bean for some of them. Every function returns Unit, so any result or failure has to reach the
 * caller through the callback rather than a return value. Implementations must cope with a null
 * map and null beans, since the types allow both.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context

import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.map.MopedMapDistanceBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapUpdateParamsBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapZoomBoundsBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapScreenCoordinateBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

interface IMapOptApi {
    fun getCurrCenter(context: Context, map: HBMap?, method: String?, callback: IHBMapApiCallback)

    fun getScalePrePixel(
        context: Context,
        map: HBMap?,
        method: String?,
        callback: IHBMapApiCallback
    )

    fun zoomIn(context: Context, map: HBMap?, method: String?, callback: IHBMapApiCallback)

    fun zoomOut(context: Context, map: HBMap?, method: String?, callback: IHBMapApiCallback)

    fun zoomMapByPoints(
        context: Context,
        map: HBMap?,
        method: String?,
        bean: MopedMapZoomBoundsBean?,
        callback: IHBMapApiCallback
    )

    /**
     * Same parameters as zoomMapByPoints; the two differ only in name at this level.
     */
    fun zoomMapByPointsAnim(
        context: Context,
        map: HBMap?,
        method: String?,
        bean: MopedMapZoomBoundsBean?,
        callback: IHBMapApiCallback
    )

    fun setPointToCenter(
        context: Context,
        map: HBMap?,
        method: String?,
        bean: MopedMapScreenCoordinateBean?,
        callback: IHBMapApiCallback
    )

    /**
     * There is no request bean; like the other getters, the value can come back only through the
     * callback.
     */
    fun getCurrZoomLevel(context: Context, map: HBMap?, method: String?, callback: IHBMapApiCallback)


    /**
     * point may be null, and the interface leaves that case to the implementation.
     */
    fun moveToPoint(
        context: Context,
        map: HBMap?,
        method: String?,
        point: MopedMapPointBean?,
        callback: IHBMapApiCallback
    )

    fun moveToCurrPoint(
        context: Context,
        map: HBMap?,
        method: String?,
        callback: IHBMapApiCallback
    )

    fun getMyLocation(context: Context, map: HBMap?, method: String?, callback: IHBMapApiCallback)

    fun setUserLocationIcon(
        context: Context,
        map: HBMap?,
        method: String?,
        iconBean: MopedMapIConBean?,
        callback: IHBMapApiCallback
    )

    /**
     * From here on the Context parameter is nullable, unlike in the earlier functions, so these
     * four implementations cannot assume a Context is present.
     */
    fun getVisibleRegion(
        context: Context?,
        map: HBMap?,
        method: String?,
        callback: IHBMapApiCallback
    )

    fun getPointDis(
        context: Context?,
        map: HBMap?,
        method: String?,
        distanceBean: MopedMapDistanceBean?,
        callback: IHBMapApiCallback
    )

    fun drawClearMap(context: Context?, map: HBMap?, method: String?, callback: IHBMapApiCallback)

    fun drawUpdateMap(
        context: Context?,
        map: HBMap?,
        method: String?,
        params: MopedMapUpdateParamsBean?,
        callback: IHBMapApiCallback
    )
}
