package com.cytavel.recommend.recommend

import android.app.Application

/**
 * The custom pick-up spot source handed to the recommend-spot manager: how far around a point to
 * look, how many spots to keep, how long (ms) to wait, and who tells the user's last actions.
 */
open class VehicleRecommendSpotProvider(
    open val context: Application,
    open val searchRadius: Int = 100,
    open val spotCount: Int = 3,
    defaultSpotTimeout: Long = 1000L,
    open val actionFeatureCallback: RecommendSpotActionFeatureCallback? = null
) {
    open val timeout: Long = defaultSpotTimeout

    /** Gives the features of the user's last map actions (JSON) sent with each request. */
    interface RecommendSpotActionFeatureCallback {
        fun getUserActionFeature(): String?
    }
}
