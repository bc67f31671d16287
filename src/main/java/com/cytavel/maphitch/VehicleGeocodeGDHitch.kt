/*
 * Customizes the recommended-spot styling for the AMap-based geocode component. It takes the
 * options built by the parent class and changes only the text color, breathing-circle color, dot
 * icon and area visibility. Every other setting comes from the parent. The lifecycle owner, map
 * and business code are passed through to the parent unchanged.
 */
package com.cytavel.maphitch

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.pickupspot.RecommendSpotOptions
import com.cytavel.majia.R
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.poi.VehicleGeocodeGD
import com.cytavel.vehiclemap.util.getAppContext

/**
 * 地图选点推荐点样式，高德地图实现
 */
class VehicleGeocodeGDHitch(
    lifecycleOwner: LifecycleOwner,
    vehicleMapGD: VehicleMapGD,
    mapBusiness: Int = -1
) : VehicleGeocodeGD(lifecycleOwner, vehicleMapGD, mapBusiness) {

    override fun createRecommendOptions(): RecommendSpotOptions {
        // The parent's defaults are the starting point. Colors are resolved from the application
        // context and not from an Activity context.
        val recommendOptions = super.createRecommendOptions()
        recommendOptions.textColor(
            ContextCompat.getColor(getAppContext<Context>(), R.color.hitch_color_0b82f1)
        )
            .breatheCircleColor(
                ContextCompat.getColor(getAppContext<Context>(), R.color.map_color_149f90)
            )
            .dotIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_recommend_point))
            .areaVisible(true)
        return recommendOptions
    }
}
