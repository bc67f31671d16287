/*
 * Holds the page-exit events for the photo screens, one per page name string; each getter read
 * builds a new HitchPageOutEvent.
 */
package com.cytavel.ocr.ubt.values

import com.cytavel.ocr.ubt.event.HitchPageOutEvent

object HitchPageOutUbtLogValues {

    /**
     * 拍照界面（新）
     */
    val PAGE_PHOTO_TAKE_NEW_VERSION get() = HitchPageOutEvent("photo_take")

    val PAGE_PHOTO_GUIDE_OUT_NEW_VERSION get() = HitchPageOutEvent("photo_guide")
    /**
     * 照片确认界面出参
     */
    val PAGE_PHOTO_CONFIRM_NEW_VERSION get() = HitchPageOutEvent("photo_confirm")

    /**
     * 照片识别失败界面出参
     */
    val PAGE_PHOTO_IDENTIFY_FAIL_NEW_VERSION get() = HitchPageOutEvent("photo_identify_fail")

}
