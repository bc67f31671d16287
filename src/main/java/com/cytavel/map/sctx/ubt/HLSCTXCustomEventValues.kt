package com.cytavel.map.sctx.ubt

import com.cytavel.map.ubt.event.HLMapCustomEvent

/**
 * The shared-trip map's tracking points; each read makes a new event.
 */
object HLSCTXCustomEventValues {
    val HL_SCTX_DRIVER_POSITION_UPLOAD: HLMapCustomEvent
        get() = HLMapCustomEvent("map.sctx.driver.position")
    val HL_SCTX_PAX_DRIVER_POSITION: HLMapCustomEvent
        get() = HLMapCustomEvent("map.sctx.pax.driver.position")
    val HL_SCTX_PAX_START: HLMapCustomEvent
        get() = HLMapCustomEvent("map.sctx.pax.start")
    val HL_SCTX_PAX_LOADING_DONE: HLMapCustomEvent
        get() = HLMapCustomEvent("map.sctx.pax.loading")
    val HL_SCTX_PAX_INFO_ETA: HLMapCustomEvent
        get() = HLMapCustomEvent("map.sctx.pax.eta")
    val HL_SCTX_PAX_AMAP_ERROR: HLMapCustomEvent
        get() = HLMapCustomEvent("map.sctx.pax.amap.error")
    val HL_SCTX_PAX_GD_DOWNGRADE: HLMapCustomEvent
        get() = HLMapCustomEvent("map.sctx.pax.downgrade")
}
