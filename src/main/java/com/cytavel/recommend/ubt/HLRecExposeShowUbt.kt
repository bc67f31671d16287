/*
 * Holds exposure tracking data: shown spots, area id, zoom flag, map coordinates.
 */
package com.cytavel.recommend.ubt

data class HLRecExposeShowUbt(val spots: List<HLRecSpotUbt>, val areaId: String, val isZoom: Boolean, val mapLat: Double, val mapLng: Double)
