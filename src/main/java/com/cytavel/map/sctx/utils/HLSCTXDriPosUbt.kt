package com.cytavel.map.sctx.utils

import com.amap.api.maps.model.LatLng
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.map.sctx.driver.model.HLSCTXDriverOrderEntity
import com.cytavel.map.sctx.model.position.HLBasePosition
import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderEntity
import com.cytavel.map.sctx.ubt.HLSCTXCustomEventValues

/** Tracks each accepted driver position upload: the order, the fix and how long the upload took. */
object HLSCTXDriPosUbt {
    fun report(driverOrderId: String, startTime: Long, endTime: Long, order: HLSCTXDriverOrderEntity?, position: HLBasePosition) {
        val event = HLSCTXCustomEventValues.HL_SCTX_DRIVER_POSITION_UPLOAD
        val info = HLSCTXUtils.buildDriverOrderParams(order).apply {
            put("driverOrderId", driverOrderId)
            put("costTime", (endTime - startTime).toString())
            put("pos", "${position.lng},${position.lat}")
            put("locTime", position.locTimestamp.toString())
        }
        HiUBT.getInstance().track(BasePointUbtEvent(event.pointId, event.categoryId).addBusinessInfo(info))
    }

    /** Tracks each driver position the passenger's map shows, with the ETA it had then. */
    fun trackDriverPosition(status: String, duration: String, distance: String, position: LatLng?, order: HLSCTXPaxOrderEntity?) {
        val event = HLSCTXCustomEventValues.HL_SCTX_PAX_DRIVER_POSITION
        val info = HLSCTXUtils.buildPaxOrderParams(order).apply {
            put("status", status)
            put("duration", duration)
            put("distance", distance)
            put("pos", position?.let { "${it.longitude},${it.latitude}" } ?: "")
        }
        HiUBT.getInstance().track(BasePointUbtEvent(event.pointId, event.categoryId).addBusinessInfo(info))
    }
}
