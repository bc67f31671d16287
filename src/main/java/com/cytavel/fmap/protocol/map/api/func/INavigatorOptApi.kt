/*
 * Declares the route commands a map engine implements: navigating over a list of entries, drawing
 * a route line, calculating a route search and clearing routes by tag, all answering through the
 * IHBMapApiCallback.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.router.MopedMapNavigatorBean
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterParams
import com.cytavel.fmap.protocol.map.beans.router.MopedMapRouterSearchParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

/** Route commands (fk_navigator, fk_router_*). */
interface INavigatorOptApi {
    fun navigator(context: Context, map: HBMap?, method: String?, beans: List<MopedMapNavigatorBean>, callback: IHBMapApiCallback)
    fun routePath(context: Context, map: HBMap?, method: String?, params: MopedMapRouterParams?, callback: IHBMapApiCallback)
    fun calculateRouteSearchResult(context: Context, map: HBMap?, method: String?, params: MopedMapRouterSearchParams?, callback: IHBMapApiCallback)
    /**
     * Takes a non-null tag string, while routePath and calculateRouteSearchResult take beans that
     * may be null.
     */
    fun clearRoute(context: Context, map: HBMap?, method: String?, tag: String, callback: IHBMapApiCallback)
}
