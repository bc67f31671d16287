/*
 * Lists the event values passed to DriverAuthUbt: click events, page-view events and page-out
 * events. Each is a getter, so every read builds a new event object, and no instance is shared
 * between tracks. Most entries end with "ecoexpress". Four leave it out: the two HITCH clicks,
 * HITCH_PHOTO_TAKE_PAGE and PAGE_PHOTO_TAKE_NEW_VERSION.
 */
package com.alnovel.business.ubt

import com.alnovel.business.ubt.event.DriverAuthClickEvent
import com.alnovel.business.ubt.event.DriverAuthPageOutEvent
import com.alnovel.business.ubt.event.DriverDriverAuthPageEvent

/**
 * The same first argument recurs with different second arguments, so only the pair tells entries
 * apart. For example, "apply_again" appears with both "photo_confirm_sumbit" and
 * "photo_identify_fail".
 */
object DriverAuthClickUbtLogValues {
    val CLICK_OCR_TAKE_PHOTO_NEW get() = DriverAuthClickEvent("take_photo", "photo_take", "ecoexpress")
    val CLICK_OCR_PICTURE_SELECT_NEW get() = DriverAuthClickEvent("picture_select", "photo_take", "ecoexpress")
    /**
     * These use the same first two arguments as the two lines above but leave out "ecoexpress", so
     * they are distinct events.
     */
    val HITCH_CLICK_PHOTO_TAKE get() = DriverAuthClickEvent("take_photo", "photo_take")
    val HITCH_CLICK_SELECT_ALBUM get() = DriverAuthClickEvent("picture_select", "photo_take")
    val CLICK_GUIDE_PHOTO_CONFIRM_NEW get() = DriverAuthClickEvent("photo_confirm", "photo_guide", "ecoexpress")
    val CLICK_APPLY_AGAIN_NEW get() = DriverAuthClickEvent("apply_again", "photo_confirm_sumbit", "ecoexpress")
    val CLICK_CONFIRM_PHOTO_CONFIRM_NEW get() = DriverAuthClickEvent("photo_confirm", "photo_confirm_sumbit", "ecoexpress")
    val CLICK_ROTATE_PHOTO_NEW get() = DriverAuthClickEvent("rotate_photo", "photo_confirm_sumbit", "ecoexpress")
    val CLICK_AMPLIFY_PHOTO_NEW get() = DriverAuthClickEvent("amplify_photo", "photo_confirm_sumbit", "ecoexpress")
    val CLICK_OCR_FAILED_APPLY_AGAIN_NEW get() = DriverAuthClickEvent("apply_again", "photo_identify_fail", "ecoexpress")
    val CLICK_OCR_FAILED_APPLY_CANCEL_NEW get() = DriverAuthClickEvent("apply_cancel", "photo_identify_fail", "ecoexpress")
    val CLICK_OCR_FAILED_ROTATE_PHOTO_NEW get() = DriverAuthClickEvent("rotate_photo", "photo_identify_fail", "ecoexpress")
    val CLICK_OCR_FAILED_AMPLIFY_PHOTO_NEW get() = DriverAuthClickEvent("amplify_photo", "photo_identify_fail", "ecoexpress")
    val CLICK_OCR_FAILED_PHOTO_RULE_NEW get() = DriverAuthClickEvent("photo_rule", "photo_identify_fail", "ecoexpress")
    val CLICK_OCR_IDENTIFY_RESULT_NEW get() = DriverAuthClickEvent("OCR_identify_result", "photo_confirm_sumbit", "ecoexpress")
    /**
     * The page string is repeated exactly as written in both page objects below. The click, view
     * and out events of this page match only while every copy stays identical.
     */
    val CLICK_OCR_ALERT_CANCEL_NEW get() = DriverAuthClickEvent("alert_cancel", "photo_rentention", "ecoexpress")
    val CLICK_OCR_ALERT_SURE_NEW get() = DriverAuthClickEvent("alert_sure", "photo_rentention", "ecoexpress")
}

/**
 * Each page string here has a page-out counterpart below with the same second argument, or none
 * for photo_take.
 */
object DriverAuthPageUbtLogValues {
    val HITCH_PHOTO_TAKE_PAGE get() = DriverDriverAuthPageEvent("photo_take")
    val PAGE_PHOTO_GUIDE_NEW_VERSION get() = DriverDriverAuthPageEvent("photo_guide", "ecoexpress")
    val PAGE_PHOTO_CONFIRM_VERSION get() = DriverDriverAuthPageEvent("photo_confirm", "ecoexpress")
    val PAGE_PHOTO_IDENTIFY_FAIL_NEW_VERSION get() = DriverDriverAuthPageEvent("photo_identify_fail", "ecoexpress")
    val PAGE_PHOTO_RENTENTION_VERSION get() = DriverDriverAuthPageEvent("photo_rentention", "ecoexpress")
}

/**
 * Page-out counterparts of the page-view events above. Each page uses the same arguments in both
 * objects.
 */
object DriverAuthPageOutUbtLogValues {
    val PAGE_PHOTO_TAKE_NEW_VERSION get() = DriverAuthPageOutEvent("photo_take")
    val PAGE_PHOTO_GUIDE_OUT_NEW_VERSION get() = DriverAuthPageOutEvent("photo_guide", "ecoexpress")
    val PAGE_PHOTO_CONFIRM_NEW_VERSION get() = DriverAuthPageOutEvent("photo_confirm", "ecoexpress")
    val PAGE_PHOTO_IDENTIFY_FAIL_NEW_VERSION get() = DriverAuthPageOutEvent("photo_identify_fail", "ecoexpress")
    val PAGE_PHOTO_RENTENTION_VERSION get() = DriverAuthPageOutEvent("photo_rentention", "ecoexpress")
}
