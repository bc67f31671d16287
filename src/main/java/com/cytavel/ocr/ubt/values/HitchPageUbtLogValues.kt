/*
 * Holds the page events for the photo screens, one per page name string.
 */
package com.cytavel.ocr.ubt.values

import com.cytavel.ocr.ubt.event.HitchPageEvent

/**
 * HITCH_PHOTO_TAKE_PAGE is built once when the object initialises and is shared by all readers,
 * while the getter properties build a new HitchPageEvent on each read.
 */
object HitchPageUbtLogValues {
    /**
     * 拍照界面
     */
    val HITCH_PHOTO_TAKE_PAGE = HitchPageEvent("photo_take")

    /**
     * 拍照引导界面（新）
     */
    val PAGE_PHOTO_GUIDE_NEW_VERSION get() = HitchPageEvent("photo_guide")

    /**
     * 照片确认界面
     */
    val PAGE_PHOTO_CONFIRM_NEW_VERSION get() = HitchPageEvent("photo_confirm")

    /**
     * 照片识别失败界面
     */
    val PAGE_PHOTO_IDENTIFY_FAIL_NEW_VERSION get() = HitchPageEvent("photo_identify_fail")
}
