package com.cytavel.advertbundle.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent

/** Reports marketing attribution events (activation, ...) as "market" point events. */
object AttributionEventHelper {
    @JvmStatic
    fun addAttributionEvent(eventId: String, params: Map<String, String>?) {
        val event = BasePointUbtEvent(eventId, "market")
        params?.forEach { (k, v) -> event.addParam(k, v) }
        HiUBT.getInstance().track(event)
    }
}
