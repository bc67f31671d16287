package com.cytavel.map.location.ubt

/** One location point kept for reporting: where, how accurate (metres, smaller is better) and when it came. */
data class LocationPromoteUbtEntity(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val accuracy: Float = 0f,
    val currentTime: Long = System.currentTimeMillis()
)
