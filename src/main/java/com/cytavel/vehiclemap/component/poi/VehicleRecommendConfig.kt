package com.cytavel.vehiclemap.component.poi

/**
 * Pickup-spot recommendation switches: autoAttach lets the map snap to a recommended spot,
 * recommendEnable lets a finished map move ask for spots at all.
 */
data class VehicleRecommendConfig(
    val autoAttach: Boolean = true,
    val recommendEnable: Boolean = true
)
