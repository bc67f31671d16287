/*
 * Groups a map engine's commands into seven getters, one per kind of map object or service. Each
 * returned interface has methods that start with the same arguments (a context, a nullable HBMap
 * and the method name) and end with an IHBMapApiCallback.
 */
package com.cytavel.fmap.protocol.map.api

import com.cytavel.fmap.protocol.map.api.func.ICircleOptApi
import com.cytavel.fmap.protocol.map.api.func.ILocationOptApi
import com.cytavel.fmap.protocol.map.api.func.IMapOptApi
import com.cytavel.fmap.protocol.map.api.func.IMarkerOptApi
import com.cytavel.fmap.protocol.map.api.func.INavigatorOptApi
import com.cytavel.fmap.protocol.map.api.func.IPolygonOptApi
import com.cytavel.fmap.protocol.map.api.func.IPolylineOptApi

/** The map engine's command groups that [HBMapApiHandler] dispatches the fk_* methods to. */
interface IHBMapApiInterfaces {
    fun getMapOptApi(): IMapOptApi
    fun getMarkerOptApi(): IMarkerOptApi
    fun getPolygonOptApi(): IPolygonOptApi
    fun getPolylineOptApi(): IPolylineOptApi
    fun getCircleOptApi(): ICircleOptApi
    fun getNavigatorOptApi(): INavigatorOptApi
    fun getLocationOptApi(): ILocationOptApi
}
