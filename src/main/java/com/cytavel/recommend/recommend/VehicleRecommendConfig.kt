package com.cytavel.recommend.recommend

/**
 * What a recommend-spot page allows: [recommendEnable] whether attach results are shown (false
 * only returns the state to idle), [autoAttach] whether the map snaps to a nearby spot.
 */
data class VehicleRecommendConfig(
    val recommendEnable: Boolean = true,
    val autoAttach: Boolean = true
)
