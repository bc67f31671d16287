package com.cytavel.map.location

import com.cytavel.configcenterclient.ConfigCenterManager

/**
 * Thresholds for picking a reported location point, from the config center's "Platform" module
 * (defaults before the config center is up or when a key is missing).
 */
object HLLocationConfig {
    private const val MODULE = "Platform"

    /** Accuracy in metres a point must be under to count as good. */
    fun accuracyThreshold(): Float = number("location_accuracy_threshold", 30).toFloat()

    /** How long, in ms, to wait for a good point before the latest one is taken. */
    fun maxWaitTime(): Long = number("location_max_wait_time", 10_000).toLong()

    /** How long, in ms, a kept point stays usable. */
    fun locationValidTime(): Long = number("location_valid_time", 30_000).toLong()

    private fun number(key: String, default: Number): Number = try {
        ConfigCenterManager.requireInstance().getModuleAccessor(MODULE).getNumber(key, default) ?: default
    } catch (e: RuntimeException) {
        default
    }
}
