/*
 * Specialises VehicleGeocodeGD by turning off its expose hook and styling the recommend-spot
 * overlay with two app color resources. The constructor forwards its arguments to the base class
 * unchanged, with mapBusiness defaulting to -1, and everything else comes from VehicleGeocodeGD.
 */
package com.cytavel.vehiclemap.component.poi

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.amap.pickupspot.RecommendSpotOptions
import com.cytavel.majia.R
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.util.appContext

class VehicleGeocodeGDOld : VehicleGeocodeGD {

    constructor(
        lifecycleOwner: LifecycleOwner,
        vehicleMapGD: VehicleMapGD,
        mapBusiness: Int = -1
    ) : super(lifecycleOwner, vehicleMapGD, mapBusiness)

    /**
     * Always false here; what this flag controls is decided in VehicleGeocodeGD.
     */
    override fun shouldExpose(): Boolean {
        return false
    }

    /**
     * Builds fresh options on every call and resolves the text and breathing-circle colors through
     * the application context at that moment.
     */
    override fun createRecommendOptions(): RecommendSpotOptions {
        val recommendSpotOptions = RecommendSpotOptions()
        recommendSpotOptions.textColor(
            ContextCompat.getColor(
                appContext(),
                R.color.hitch_color_0b82f1
            )
        )
        recommendSpotOptions.breatheCircleColor(
            ContextCompat.getColor(
                appContext(),
                R.color.hitch_color_44a5ff
            )
        )
        return recommendSpotOptions
    }
}
