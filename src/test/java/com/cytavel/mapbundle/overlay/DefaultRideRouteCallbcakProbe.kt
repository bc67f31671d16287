package com.cytavel.mapbundle.overlay

import android.content.Context
import com.cytavel.mapbundle.overlay.callback.DefaultRideRouteCallbcak

/** The marker-click ride callback with its report left empty. */
class DefaultRideRouteCallbcakProbe(context: Context) : DefaultRideRouteCallbcak(context, null) {
    override fun callback(duration: String?, distance: String?) {}
}
