package com.cytavel.atlas.utils

/** Marks the stages the home page's start passes (recorded as "portalTrace_<stage>" timestamps). */
object PortalTraceFilter {
    @JvmStatic
    fun trace(stage: String) {
        ViewTraceConfig.recordTimestamp("portalTrace_$stage")
    }
}
