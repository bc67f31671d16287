package com.cytavel.fmap.protocol.anim

import android.os.Handler

/**
 * A marker animation the Flutter map names by [getAnimationType]; listed as a service
 * (META-INF/services) and made by [HBFMapMarkerAnimationFactory].
 */
interface IHBFMapMarkerAnimation {
    fun getAnimationType(): String

    /** Animates [marker] on [map] (the engine's own map and marker objects), timed on [handler]. */
    fun showAnimation(map: Any, marker: Any, handler: Handler)
}
