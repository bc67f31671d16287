/*
 * Draws the driver marker through VehicleSite. While the site has no icon, each draw loads the
 * head picture with Glide, crops it to a circle, stores it as the icon and redraws the marker.
 */
package com.cytavel.mapcommon.ui.site

import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cytavel.mapcommon.ui.marker.MarkerFactoryGD
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.site.VehicleSite
import com.cytavel.vehiclemap.util.appContext

/** The driver's head on the map: the driver marker, its picture loaded from [headUri] (round) once drawn. */
class DriverHeadVehicleSite(
    position: VehiclePoi,
    mapDelegate: IVehicleMapDelegate,
    private val headUri: String
) : VehicleSite(position, mapDelegate, MarkerFactoryGD.DRIVER_MARKER) {

    override fun draw(showBubble: Boolean) {
        super.draw(showBubble)
        // Once the icon is set, later draws skip the load. Until then, every draw starts another
        // request.
        if (icon != null) return
        // Uses the application context, so the request is not tied to an Activity's lifecycle.
        Glide.with(appContext()).asDrawable().load(headUri).circleCrop().into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                icon = resource
                redraw()
            }

            // Nothing to release here: the loaded drawable stays in use as the icon.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
