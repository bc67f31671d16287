/*
 * Declares the marker commands a map engine implements. Each takes the context, an optional HBMap
 * and the method name first, and answers through the IHBMapApiCallback passed last. Markers are
 * addressed by one id, by a list of ids or by a tag string, and drawMark takes a whole list of
 * MopedMapMarkBean at once.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkSelectBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

/** Marker commands (fk_marker_*). */
interface IMarkerOptApi {
    fun drawMark(context: Context, map: HBMap?, method: String?, marks: List<MopedMapMarkBean>, callback: IHBMapApiCallback)
    fun selectMarkById(context: Context, map: HBMap?, method: String?, bean: MopedMapMarkSelectBean?, callback: IHBMapApiCallback)
    /**
     * Takes no id or bean, unlike unSelectMarkById below, so the call names no marker.
     */
    fun unSelectMark(context: Context, map: HBMap?, method: String?, callback: IHBMapApiCallback)
    fun unSelectMarkById(context: Context, map: HBMap?, method: String?, bean: MopedMapMarkSelectBean?, callback: IHBMapApiCallback)
    fun getMarkerById(context: Context, map: HBMap?, method: String?, id: String, callback: IHBMapApiCallback)
    fun clearMarkByTag(context: Context, map: HBMap?, method: String?, tag: String, callback: IHBMapApiCallback)
    fun clearMarkById(context: Context, map: HBMap?, method: String?, ids: List<String>, callback: IHBMapApiCallback)
    fun keepMarkerByTag(context: Context, map: HBMap?, method: String?, tag: String, callback: IHBMapApiCallback)
    fun clearAllMarkerItem(context: Context, map: HBMap?, method: String?, callback: IHBMapApiCallback)
    fun getHasShowMarker(context: Context, map: HBMap?, method: String?, tag: String, callback: IHBMapApiCallback)
    /**
     * Takes a single nullable bean rather than the list that drawMark gets.
     */
    fun updateMarkerByTag(context: Context, map: HBMap?, method: String?, mark: MopedMapMarkBean?, callback: IHBMapApiCallback)
}
