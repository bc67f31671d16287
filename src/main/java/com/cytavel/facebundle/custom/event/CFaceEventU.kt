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
    }
}
