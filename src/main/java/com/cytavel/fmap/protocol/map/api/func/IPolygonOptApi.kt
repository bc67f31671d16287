/*
 * Declares the polygon commands a map engine implements: drawing a list of MopedMapCoverBean,
 * clearing all of them, by a list of ids or by tag, keeping by tag, reading one by id, and testing
 * a point against a polygon. Each one answers through the IHBMapApiCallback passed last.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapCoverBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointIncludeBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

/** Polygon commands (fk_polygon_*). */
interface IPolygonOptApi {
    fun drawPolygon(context: Context, map: HBMap?, method: String?, covers: List<MopedMapCoverBean>, callback: IHBMapApiCallback)
    fun clearAllPolygonItem(context: Context, map: HBMap?, method: String?, callback: IHBMapApiCallback)
    fun clearPolygonById(context: Context, map: HBMap?, method: String?, ids: List<String>, callback: IHBMapApiCallback)
    fun clearPolygonByTag(context: Context, map: HBMap?, method: String?, tag: String, callback: IHBMapApiCallback)
    fun keepPolygonByTag(context: Context, map: HBMap?, method: String?, tag: String, callback: IHBMapApiCallback)
    fun getPolygonById(context: Context, map: HBMap?, method: String?, id: String, callback: IHBMapApiCallback)
    /**
     * The point and the polygon to test arrive together in one bean, which may be null.
     */
    fun isPolygonIncludePoint(context: Context, map: HBMap?, method: String?, bean: MopedMapPointIncludeBean?, callback: IHBMapApiCallback)
}
