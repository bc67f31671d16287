/*
 * Exposes the recommend library's VehicleRecommendSpotProvider in this package as an
 * IRecommendSpotProvider. It forwards every argument unchanged, with defaults of searchRadius 100,
 * spotCount 3 and timeout 1000.
 */
package com.cytavel.vehiclemap.component.poi

import android.app.Application
import com.amap.pickupspot.IRecommendSpotProvider
import com.cytavel.recommend.recommend.VehicleRecommendSpotProvider.RecommendSpotActionFeatureCallback

class VehicleRecommendSpotProvider constructor(
    context: Application,
    searchRadius: Int = 100,
    spotCount: Int = 3,
    timeout: Long = 1000,
    actionFeatureCallback: RecommendSpotActionFeatureCallback? = null
) : com.cytavel.recommend.recommend.VehicleRecommendSpotProvider(
    context,
    searchRadius,
    spotCount,
    timeout,
    actionFeatureCallback
),
    IRecommendSpotProvider
