package com.cytavel.map.sctx.overlay

/** A point of a shared-trip route line and the kind of line it belongs to. */
data class HLRoutePoint(val latitude: Double, val longitude: Double, val vectorType: Int)
