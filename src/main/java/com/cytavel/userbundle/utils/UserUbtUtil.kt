/*
 * Each method builds one HiUBT event from its arguments and copies every entry of the optional
 * info map onto it as business info. It then hands the event to the shared HiUBT instance to
 * track. Page show and hide take no extra info.
 */
package com.cytavel.userbundle.utils

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

/** The user pages' tracking: clicks, custom events and page in/out, with optional business info. */
object UserUbtUtil {

    @JvmStatic
    @JvmOverloads
    fun trackClick(category: String, pageId: String, buttonName: String, info: Map<String, String>? = null) {
        val event = ClickButtonEvent(category, pageId, buttonName)
        info?.forEach { (k, v) -> event.putBusinessInfo(k, v) }
        HiUBT.getInstance().track(event)
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(category: String, pageId: String, eventId: String, info: Map<String, String>? = null) {
        // The custom event takes no page id of its own, so the page id travels as the business
        // info entry "pageId", put before the caller's entries.
        val event = CustomUbtEvent(eventId, category)
        event.putBusinessInfo("pageId", pageId)
        info?.forEach { (k, v) -> event.putBusinessInfo(k, v) }
        HiUBT.getInstance().track(event)
    }

    @JvmStatic
    fun trackExposure(category: String, pageId: String, moduleId: String, contentId: String, info: Map<String, String>? = null) {
        // The trailing 1 reports a single exposure for each call.
        val event = ExposeEvent(category, pageId, moduleId, contentId, 1)
        info?.forEach { (k, v) -> event.putBusinessInfo(k, v) }
        HiUBT.getInstance().track(event)
    }

    @JvmStatic
    fun trackPageShow(category: String, pageId: String) = HiUBT.getInstance().track(PageViewEvent(category, pageId))

    @JvmStatic
    fun trackPageHide(category: String, pageId: String) = HiUBT.getInstance().track(PageViewOutEvent(category, pageId))
}
