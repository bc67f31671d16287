package com.cytavel.map.sctx.model.base

/** Time (s, -1: none) and distance (m) the driver still needs. */
class HLSCTXETAModel {
    var duration: Long = 0
    var distance: Float = 0f
}

/** The signed arg1 of the shared-trip calls. */
class HLSCTXArg1(var timestamp: String = "", var appKey: String? = null, var product: String? = null, var sign: String = "")

/** The ETA a passenger page is tracked with. */
data class UbtSCTXETA(val duration: String, val distance: String, val pos: String, val ts: String)
