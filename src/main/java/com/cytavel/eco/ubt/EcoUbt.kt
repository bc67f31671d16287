/*
 * Sends a tracking event to the HiUBT singleton, built from the result of a lambda. The block runs
 * on every call, and a null result sends nothing. EcoOthersEvent becomes a point event that
 * carries the event's businessInfo. Page, page-out, click, expose and custom events become the
 * matching HiUBT events, each with businessInfo copied in. Any other EcoEvent subclass is dropped.
 */
package com.cytavel.eco.ubt

import com.cytavel.eco.ubt.event.EcoClickEvent
import com.cytavel.eco.ubt.event.EcoCustomEvent
import com.cytavel.eco.ubt.event.EcoEvent
import com.cytavel.eco.ubt.event.EcoExposeEvent
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco.ubt.event.EcoPageEvent
import com.cytavel.eco.ubt.event.EcoPageOutEvent
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

/**
 * T only bounds what the block returns; the choice of HiUBT event is made from the event's runtime
 * class.
 */
fun <T : EcoEvent> ubt(block: () -> T?) {
    val event = block() ?: return
    val businessInfo = event.businessInfo

    if (event is EcoOthersEvent) {
        // pointId goes first and categoryId second; business info is attached with addBusinessInfo
        // rather than putAllBusinessInfo.
        val ubtEvent = BasePointUbtEvent(event.pointId, event.categoryId)
        ubtEvent.addBusinessInfo(businessInfo)
        HiUBT.getInstance().add(ubtEvent)
    } else {
        val eventClass = event.javaClass
        // Branches are tried in order; the first whose Eco class the event's runtime class is
        // assignable to decides the mapping.
        val ubtEvent: BaseUbtEvent? = when {
            EcoPageEvent::class.java.isAssignableFrom(eventClass) -> {
                (event as EcoPageEvent).run {
                    PageViewEvent(categoryId, pageId).apply {
                        putAllBusinessInfo(businessInfo)
                    }
                }
            }
            EcoPageOutEvent::class.java.isAssignableFrom(eventClass) -> {
                (event as EcoPageOutEvent).run {
                    PageViewOutEvent(categoryId, pageId).apply {
                        putAllBusinessInfo(businessInfo)
                    }
                }
            }
            EcoClickEvent::class.java.isAssignableFrom(eventClass) -> {
                (event as EcoClickEvent).run {
                    ClickButtonEvent(categoryId, pageId, buttonName).apply {
                        putAllBusinessInfo(businessInfo)
                    }
                }
            }
            EcoExposeEvent::class.java.isAssignableFrom(eventClass) -> {
                (event as EcoExposeEvent).run {
                    // contentId equals moduleId unless the caller set it, so
                    // EcoExposeEvent(moduleId = "m") reports content "m", seen once.
                    ExposeEvent(categoryId, pageId, moduleId, contentId, exposureTimes).apply {
                        putAllBusinessInfo(businessInfo)
                    }
                }
            }
            EcoCustomEvent::class.java.isAssignableFrom(eventClass) -> {
                (event as EcoCustomEvent).run {
                    CustomUbtEvent(eventId, categoryId).apply {
                        putAllBusinessInfo(businessInfo)
                    }
                }
            }
            else -> null
        }
        // A null result, which comes from an unmatched class, is skipped without an error.
        ubtEvent?.let { HiUBT.getInstance().add(it) }
    }
}
