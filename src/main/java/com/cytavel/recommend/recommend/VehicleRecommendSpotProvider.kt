package com.cytavel.recommend.recommend

import android.app.Application
import com.amap.pickupspot.IRecommendSpotProvider

/**
 * The custom pick-up spot source handed to the recommend-spot manager: how far around a point to
 * look, how many spots to keep, how long (ms) to wait, and who tells the user's last actions.
 */
open class VehicleRecommendSpotProvider(
    override val context: Application,
    override val searchRadius: Int = 100,
    override val spotCount: Int = 3,
    defaultSpotTimeout: Long = 1000L,
    open val actionFeatureCallback: RecommendSpotActionFeatureCallback? = null
) : IRecommendSpotProvider {
    override val timeout: Long = defaultSpotTimeout

    /** Gives the features of the user's last map actions (JSON) sent with each request. */
    interface RecommendSpotActionFeatureCallback {
        fun getUserActionFeature(): String?
    }
}
