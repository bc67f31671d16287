package com.alnovel.business.ubt

import com.alnovel.business.ubt.event.DriverAuthClickEvent
import com.alnovel.business.ubt.event.DriverAuthPageOutEvent
import com.alnovel.business.ubt.event.DriverDriverAuthPageEvent

object DriverAuthClickUbtLogValues {
    val CLICK_OCR_TAKE_PHOTO_NEW get() = DriverAuthClickEvent("take_photo", "photo_take", "ecoexpress")
    val CLICK_OCR_PICTURE_SELECT_NEW get() = DriverAuthClickEvent("picture_select", "photo_take", "ecoexpress")
}

object DriverAuthPageUbtLogValues {
    val HITCH_PHOTO_TAKE_PAGE get() = DriverDriverAuthPageEvent("photo_take")
}

object DriverAuthPageOutUbtLogValues {
    val PAGE_PHOTO_TAKE_NEW_VERSION get() = DriverAuthPageOutEvent("photo_take")
}
