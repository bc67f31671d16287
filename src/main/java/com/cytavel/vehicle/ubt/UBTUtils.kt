/*
 * Builds expose and click events, attaches the optional business map, and hands every event to the
 * shared HiUBT instance; report only forwards to track.
 */
package com.cytavel.vehicle.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent

/**
 * Vehicle reports sent through HiUBT.
 */
object UBTUtils {

    fun track(event: BaseUbtEvent) {
        HiUBT.getInstance().track(event)
    }

    fun report(event: BaseUbtEvent) = track(event)

    fun trackExposeHash(category: String, pageId: String, moduleId: String, contentId: String = "", map: Map<String, Any?>? = null) {
        val event = ExposeEvent(category, pageId, moduleId, contentId, 1)
        // The map is attached only when non-null; otherwise the event goes out without business
        // info.
        map?.let { event.putBusinessInfo(it) }
        track(event)
    }

    fun trackClickHash(category: String, pageId: String, buttonName: String, map: Map<String, Any?>? = null) {
        val event = ClickButtonEvent(category, pageId, buttonName)
        map?.let { event.putBusinessInfo(it) }
        track(event)
    }
}
