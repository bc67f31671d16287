/*
 * Declares the circle commands a map engine implements: drawing, clearing by tag and reading one
 * by id, each answering through the callback passed last.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context
import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.circle.MopedMapCircleParams
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

/** Circle commands (fk_circle_*). */
interface ICircleOptApi {
    /**
     * The params may be null, so an implementation has to handle a draw call that carries none.
     */
    fun drawCircle(context: Context, map: HBMap?, method: String?, params: MopedMapCircleParams?, callback: IHBMapApiCallback)
    fun clearCircleByTag(context: Context, map: HBMap?, method: String?, tag: String, callback: IHBMapApiCallback)
    fun getCircleById(context: Context, map: HBMap?, method: String?, id: String, callback: IHBMapApiCallback)
}
