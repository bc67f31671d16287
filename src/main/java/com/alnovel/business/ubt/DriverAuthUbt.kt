/*
 * Wraps the shared HiUBT tracker. Each function builds a page-view, page-out or click event from
 * the event object's ids and attaches the params as business info before tracking it. The vararg
 * forms first turn their pairs into a map.
 */
package com.alnovel.business.ubt

import com.alnovel.business.ubt.event.DriverAuthClickEvent
import com.alnovel.business.ubt.event.DriverAuthPageOutEvent
import com.alnovel.business.ubt.event.DriverDriverAuthPageEvent
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

/** Page and click events of the driver-auth screens; the params go as business info (null values dropped). */
object DriverAuthUbt {

    fun trackPageHash(event: DriverDriverAuthPageEvent, params: Map<String, String?>) =
        HiUBT.getInstance().track(PageViewEvent(event.categoryId, event.pageId).putAllBusinessInfo(params.filterValues { it != null }))

    fun trackPageOutHash(event: DriverAuthPageOutEvent, params: Map<String, String?>) =
        HiUBT.getInstance().track(PageViewOutEvent(event.categoryId, event.pageId).putAllBusinessInfo(params.filterValues { it != null }))

    /**
     * mapOf keeps the last value of a repeated key. For example, trackPage(e, "k" to "1", "k" to
     * "2") sends only k=2.
     */
    fun trackPage(event: DriverDriverAuthPageEvent, vararg params: Pair<String, String?>) = trackPageHash(event, mapOf(*params))

    fun trackClick(event: DriverAuthClickEvent, vararg params: Pair<String, String?>) = trackClickHash(event, mapOf(*params))

    /**
     * Click events also carry the event's buttonName along with its category and page ids.
     */
    fun trackClickHash(event: DriverAuthClickEvent, params: Map<String, String?>) =
        HiUBT.getInstance().track(
            ClickButtonEvent(event.categoryId, event.pageId, event.buttonName).putAllBusinessInfo(params.filterValues { it != null })
        )
}
