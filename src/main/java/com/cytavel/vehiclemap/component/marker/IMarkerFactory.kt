/*
 * Declares the two ways markers are built: from a type code with optional POI, selection, extras,
 * head-icon flag and icon, or from a View at a VehicleLatLng.
 */
package com.cytavel.vehiclemap.component.marker

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.VehiclePoi

interface IMarkerFactory {
    fun createMarker(
        type: Int,
        vehiclePoi: VehiclePoi? = null,
        isSelect: Boolean = false,
        extData: Bundle? = null,
        isHeadIcon: Boolean = true,
        icon: Drawable? = null
    ): IVehicleMarker

    /**
     * deltaX, deltaY and infoWindowOffsetY default to 0.5, 0.5 and 0 when the caller omits them.
     */
    fun createMarker(
        view: View,
        lng: VehicleLatLng,
        deltaX: Float = 0.5f,
        deltaY: Float = 0.5f,
        infoWindowOffsetY: Float = 0f
    ): IVehicleMarker
}
