package com.cytavel.vehiclemap.component.poi

import android.app.Application
import com.amap.pickupspot.IRecommendSpotProvider
import com.cytavel.recommend.recommend.VehicleRecommendSpotProvider.RecommendSpotActionFeatureCallback

/**
 * Stores the constructor values so the IRecommendSpotProvider getters return exactly what the
 * parent was built with. By default that is a radius of 100, 3 spots and a timeout of 1000.
 */
class VehicleRecommendSpotProvider constructor(
    private val context: Application,
    private val searchRadius: Int = 100,
    private val spotCount: Int = 3,
    private val timeout: Long = 1000,
    private val actionFeatureCallback: RecommendSpotActionFeatureCallback? = null
) : com.cytavel.recommend.recommend.VehicleRecommendSpotProvider(
    context,
    searchRadius,
    spotCount,
    timeout,
    actionFeatureCallback
),
    IRecommendSpotProvider {
    override fun getContext(): Application {
        return context
    }

    override fun getSearchRadius(): Int {
        return searchRadius
    }

    override fun getSpotCount(): Int {
        return spotCount
    }

    override fun getTimeout(): Long {
        return timeout
    }

    override fun getActionFeatureCallback(): RecommendSpotActionFeatureCallback? {
        return actionFeatureCallback
    }
}
