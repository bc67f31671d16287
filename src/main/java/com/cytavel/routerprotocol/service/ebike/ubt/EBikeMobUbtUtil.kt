package com.cytavel.routerprotocol.service.ebike.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BaseUbtEvent

/** The e-bike and moped modules' events, sent through HiUBT. */
object EBikeMobUbtUtil {
    @JvmStatic
    fun onEvent(event: BaseUbtEvent) {
        HiUBT.getInstance().track(event)
    }
}
