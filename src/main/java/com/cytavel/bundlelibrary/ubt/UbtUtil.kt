/*
 * Every public method builds one HiUBT event and passes it to track, which merges any business
 * info into it and hands it to the HiUBT instance. The platform forms only fix the category
 * argument. @JvmOverloads gives Java callers a form without the business info map, which then
 * defaults to null.
 */
package com.cytavel.bundlelibrary.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent

/**
 * Short forms of the event log (HiUBT) calls: clicks, page views, exposures and custom events, each
 * with optional business info. The "platform" forms log under the platform category.
 */
object UbtUtil {

    const val CATEGORY_PLATFORM = "platform"

    @JvmStatic
    @JvmOverloads
    fun addClickBtn(pageId: String?, buttonName: String?, category: String?, businessInfo: Map<String, *>? = null) {
        // The event's constructor takes the category first, before the page id, unlike this
        // method's parameter order.
        track(ClickButtonEvent(category, pageId, buttonName), businessInfo)
    }

    @JvmStatic
    @JvmOverloads
    fun addPlatformClickBtn(pageId: String?, buttonName: String?, businessInfo: Map<String, *>? = null) {
        addClickBtn(pageId, buttonName, CATEGORY_PLATFORM, businessInfo)
    }

    @JvmStatic
    fun addPageView(pageId: String?, category: String?, businessInfo: Map<String, *>?) {
        track(PageViewEvent(category, pageId), businessInfo)
    }

    @JvmStatic
    @JvmOverloads
    fun addPlatformPageView(pageId: String?, businessInfo: Map<String, *>? = null) {
        addPageView(pageId, CATEGORY_PLATFORM, businessInfo)
    }

    @JvmStatic
    fun addPlatformCustomEvent(eventId: String?, businessInfo: Map<String, *>?) {
        track(CustomUbtEvent(eventId, CATEGORY_PLATFORM), businessInfo)
    }

    @JvmStatic
    fun addModelExposeEvent(category: String?, pageId: String?, moduleId: String?, contentId: String?,
                            businessInfo: Map<String, *>?) {
        // Model exposures are always logged with an exposure count of 1, while
        // addPlatformExposeEvent takes the count from the caller and sends no business info.
        track(ExposeEvent(category, pageId, moduleId, contentId, 1), businessInfo)
    }

    @JvmStatic
    fun addPlatformExposeEvent(pageId: String?, moduleId: String?, contentId: String?, exposureTimes: Int) {
        track(ExposeEvent(CATEGORY_PLATFORM, pageId, moduleId, contentId, exposureTimes), null)
    }

    private fun track(event: BaseUbtEvent, businessInfo: Map<String, *>?) {
        // A null map skips the merge, while an empty map is still passed to putAllBusinessInfo.
        if (businessInfo != null) {
            event.putAllBusinessInfo(businessInfo)
        }
        HiUBT.getInstance().track(event)
    }
}
