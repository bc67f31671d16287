/*
 * Holds exposure tracking data: one optional spot, location source, map coordinates.
 */
package com.cytavel.recommend.ubt

import com.cytavel.recommend.model.LocSource

data class HLRecExposeStickUbt(val spot: HLRecSpotUbt?, val source: LocSource, val mapLat: Double, val mapLng: Double)
