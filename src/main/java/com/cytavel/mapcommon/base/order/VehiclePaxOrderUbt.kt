/*
 * Sends one HiUBT event "map.sctx.pax.order.error" in category "map" per call. Every value is sent
 * as a string, and a null id or status becomes an empty string.
 */
package com.cytavel.mapcommon.base.order

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent

/** Tracks the passenger order map's shared-trip errors. */
object VehiclePaxOrderUbt {
    fun reportError(driverOrderId: String?, originDriverOrderId: String?, paxOrderId: String?, originPaxOrderId: String?,
                    orderStatus: String?, time: Long, errorCode: Int) {
        // The origin passenger order id is sent under the key "originOrderId", not
        // "originPaxOrderId".
        HiUBT.getInstance().track(BasePointUbtEvent("map.sctx.pax.order.error", "map").addBusinessInfo(mapOf(
            "driverOrderId" to driverOrderId.orEmpty(), "originDriverOrderId" to originDriverOrderId.orEmpty(),
            "paxOrderId" to paxOrderId.orEmpty(), "originOrderId" to originPaxOrderId.orEmpty(),
            "orderStatus" to orderStatus.orEmpty(), "time" to time.toString(), "errorCode" to errorCode.toString())))
    }
}
