package com.cytavel.map.sctx.utils

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.map.sctx.driver.model.HLSCTXDriverOrderEntity
import com.cytavel.map.sctx.model.position.HLBasePosition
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
}
