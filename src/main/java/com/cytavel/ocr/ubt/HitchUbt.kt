/*
 * Forwards hitch analytics to the shared HiUBT tracker. Each public function builds a page-view,
 * page-leave or button-click event from the given Hitch event's category and page ids, plus the
 * button name for clicks. It attaches params as business info and then tracks the event.
 */
package com.cytavel.ocr.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.ocr.ubt.event.HitchClickEvent
import com.cytavel.ocr.ubt.event.HitchPageEvent
import com.cytavel.ocr.ubt.event.HitchPageOutEvent

object HitchUbt {

    const val HITCH_NEW_UBT_CATEGORY = "hitch"

    /**
     * All three public functions go through here, so every event is sent to HiUBT.getInstance().
     */
    private fun trackEvent(event: BaseUbtEvent) {
        HiUBT.getInstance().trackEvent(event)
    }

    fun trackPageHash(event: HitchPageEvent, params: HashMap<String, String>) {
        PageViewEvent(event.categoryId, event.pageId)
            .putAllBusinessInfo(params)
            .also {
                trackEvent(it)
            }
    }

    fun trackPageOutHash(event: HitchPageOutEvent, params: HashMap<String, String>) {
        PageViewOutEvent(event.categoryId, event.pageId)
            .putAllBusinessInfo(params)
            .also {
                trackEvent(it)
            }
    }

    fun trackClickHash(event: HitchClickEvent, params: HashMap<String, String>) {
        ClickButtonEvent(event.categoryId, event.pageId, event.buttonName)
            .putAllBusinessInfo(params)
            .also {
                trackEvent(it)
            }
    }

}
