/*
 * Sends tracking events for the face verify page to HiUBT, all under the face-auth category: a
 * page view on show, a page-out on close, and click events named by button. The companion's
 * shortcuts fix the page id and go through one shared instance, since the constructor is private.
 */
package com.cytavel.facebundle.custom.event

import com.cytavel.facebundle.ubt.AuthUbt
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

/** Page and button events of the face screens. */
class CFaceEventU private constructor() {

    fun pageStart(pageId: String) {
        HiUBT.getInstance().track(PageViewEvent(AuthUbt.FACE_AUTH_UBT_CATEGORY, pageId))
    }

    fun pageEnd(pageId: String) {
        HiUBT.getInstance().track(PageViewOutEvent(AuthUbt.FACE_AUTH_UBT_CATEGORY, pageId))
    }

    fun actionEvent(pageId: String, buttonName: String) {
        HiUBT.getInstance().track(ClickButtonEvent(AuthUbt.FACE_AUTH_UBT_CATEGORY, pageId, buttonName))
    }

    companion object {
        val instance = CFaceEventU()

        private const val VERIFY_PAGE_ID = "risk_face_verify_page"

        fun onVerifyPageShow() = instance.pageStart(VERIFY_PAGE_ID)

        fun onVerifyPageClose() = instance.pageEnd(VERIFY_PAGE_ID)

        fun onStartFilm() = instance.actionEvent(VERIFY_PAGE_ID, "start_film")

        /**
         * Both choices of the retain prompt log the same click event, told apart only by the
         * button name.
         */
        fun onRetainDialogClick(retry: Boolean) = instance.actionEvent(VERIFY_PAGE_ID, if (retry) "retain_retry" else "retain_leave")
    }
}
