package com.cytavel.vehiclemap.component.sctx

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.vehiclemap.component.ubt.MapUbt

/**
 * The driver's navigation settings as reported: [source] 1 hitch, 2 eco, 3 hitch express, 4 taxi, 0 other;
 * [head] 1 car up, 0 north up; [dayNight] 1 day, 2 night, 0 auto; [strategy] the route strategy; [broadcast] mode.
 */
@Suppress("ClassName")
class ubtNaviModel {
    var orderId: String = ""
    var driverId: String = ""
    var source: Int = 0
    var head: Int = 0
    var dayNight: Int = 0
    var strategy: Int = 0
    var broadcast: Int = 0
}

fun MapUbt.ubtNaviSettings(model: ubtNaviModel) {
    HiUBT.getInstance().track(BasePointUbtEvent("map_navi_settings", "platform").apply {
        putParam("orderId", model.orderId)
        putParam("driverId", model.driverId)
        putParam("source", model.source)
        putParam("head", model.head)
        putParam("dayNight", model.dayNight)
        putParam("strategy", model.strategy)
        putParam("broadcast", model.broadcast)
    })
}

/** A passenger's position marker was shown (true) or hidden on the driver's map. */
fun MapUbt.ubtPaxLocationState(paxOrderId: String, orderStatus: Int, shown: Boolean) {
    HiUBT.getInstance().track(BasePointUbtEvent("map_pax_location_state", "platform").apply {
        putParam("paxOrderId", paxOrderId)
        putParam("orderStatus", orderStatus)
        putParam("shown", shown)
    })
}
