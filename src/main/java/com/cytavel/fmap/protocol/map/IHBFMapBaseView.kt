/*
 * Base FrameLayout for map views, exposing the wrapped map and a dispose hook.
 */
package com.cytavel.fmap.protocol.map

import android.content.Context
import android.widget.FrameLayout

abstract class IHBFMapBaseView(context: Context) : FrameLayout(context) {

    abstract fun dispose()

    abstract val map: HBMap

}
