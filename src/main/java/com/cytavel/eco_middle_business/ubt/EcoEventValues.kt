/*
 * Groups ready-made tracking events into four objects, one per event kind: clicks, exposures, page
 * entries and page exits. Each value is built once, when its object is first used, and callers
 * pass that shared instance rather than building a new event. Every click event here sits on page
 * eco_safety, and each page id in EcoPageEventValues has a partner with the same id in
 * EcoPageOutEventValues, so a screen logs its entry and exit with paired constants.
 */
package com.cytavel.eco_middle_business.ubt

import com.cytavel.eco.ubt.event.EcoClickEvent
import com.cytavel.eco.ubt.event.EcoExposeEvent
import com.cytavel.eco.ubt.event.EcoPageEvent
import com.cytavel.eco.ubt.event.EcoPageOutEvent

/* The eco business's tracking events; ids are the constant names in lower case. */

object EcoClickEventValues {
    /**
     * These differ only by buttonName; the pageId is eco_safety for all seventeen, so two clicks
     * given the same buttonName could not be told apart.
     */
    val ECO_CLICK_CALL_110 = EcoClickEvent(buttonName = "call_110", pageId = "eco_safety")
    val ECO_CLICK_CALL_110_ORDER = EcoClickEvent(buttonName = "call_110_order", pageId = "eco_safety")
    val ECO_CLICK_DRIVER_CHANGE_PHONE = EcoClickEvent(buttonName = "driver_change_phone", pageId = "eco_safety")
    val ECO_CLICK_DRIVER_CHECK_PHONE = EcoClickEvent(buttonName = "driver_check_phone", pageId = "eco_safety")
    val ECO_CLICK_HZ_INSTANT_OPEN = EcoClickEvent(buttonName = "hz_instant_open", pageId = "eco_safety")
    val ECO_CLICK_HZ_PRE_PAY = EcoClickEvent(buttonName = "hz_pre_pay", pageId = "eco_safety")
    val ECO_CLICK_OPEN_LOCATION_PERMISSION = EcoClickEvent(buttonName = "open_location_permission", pageId = "eco_safety")
    val ECO_CLICK_OPEN_LOCATION_SERVICE = EcoClickEvent(buttonName = "open_location_service", pageId = "eco_safety")
    /**
     * The pax_ buttons mirror the driver_ ones above, with the same change and check names.
     */
    val ECO_CLICK_PAX_CHANGE_PHONE = EcoClickEvent(buttonName = "pax_change_phone", pageId = "eco_safety")
    val ECO_CLICK_PAX_CHECK_PHONE = EcoClickEvent(buttonName = "pax_check_phone", pageId = "eco_safety")
    val ECO_CLICK_RECORD_AUTH = EcoClickEvent(buttonName = "record_auth", pageId = "eco_safety")
    val ECO_CLICK_RECORD_AUTH_BACK = EcoClickEvent(buttonName = "record_auth_back", pageId = "eco_safety")
    val ECO_CLICK_SECURITY_COLUMN = EcoClickEvent(buttonName = "security_column", pageId = "eco_safety")
    val ECO_CLICK_SECURITY_FUNCTION = EcoClickEvent(buttonName = "security_function", pageId = "eco_safety")
    val ECO_CLICK_SECURITY_SETTING = EcoClickEvent(buttonName = "security_setting", pageId = "eco_safety")
    val ECO_CLICK_SHARE_JOURNEY = EcoClickEvent(buttonName = "share_journey", pageId = "eco_safety")
    val ECO_CLICK_SHARE_JOURNEY_ORDER = EcoClickEvent(buttonName = "share_journey_order", pageId = "eco_safety")
}

object EcoExposeEventValues {
    /**
     * The one exposure event, carrying a moduleId as well as a pageId, unlike the page events
     * below.
     */
    val ECO_EXPOSE_TCP = EcoExposeEvent(pageId = "eco_tcp", moduleId = "tcp")
}

object EcoPageEventValues {
    /**
     * Page ids are sent exactly as written here; changing one also needs the matching page-out
     * value changed, so that entry and exit still pair.
     */
    val ECO_PAGE_DRIVER_CHEKCK_PHONE = EcoPageEvent(pageId = "driver_chekck_phone")
    val ECO_PAGE_HZ_PAYMENT = EcoPageEvent(pageId = "hz_payment")
    val ECO_PAGE_LOCATION_PERMISSION_WINDOW = EcoPageEvent(pageId = "location_permission_window")
    val ECO_PAGE_LOCATION_SERVICE_WINDOW = EcoPageEvent(pageId = "location_service_window")
    val ECO_PAGE_PAX_CHEKCK_PHONE = EcoPageEvent(pageId = "pax_chekck_phone")
    val ECO_PAGE_RECORD_AUTH = EcoPageEvent(pageId = "record_auth")
    val ECO_PAGE_SECURITY_MAIN = EcoPageEvent(pageId = "security_main")
    val ECO_PAGE_SECURITY_ORDER = EcoPageEvent(pageId = "security_order")
}

object EcoPageOutEventValues {
    /**
     * Each pageId repeats the entry event's id above, in the same order.
     */
    val ECO_PAGE_OUT_DRIVER_CHEKCK_PHONE = EcoPageOutEvent(pageId = "driver_chekck_phone")
    val ECO_PAGE_OUT_HZ_PAYMENT = EcoPageOutEvent(pageId = "hz_payment")
    val ECO_PAGE_OUT_LOCATION_PERMISSION_WINDOW = EcoPageOutEvent(pageId = "location_permission_window")
    val ECO_PAGE_OUT_LOCATION_SERVICE_WINDOW = EcoPageOutEvent(pageId = "location_service_window")
    val ECO_PAGE_OUT_PAX_CHEKCK_PHONE = EcoPageOutEvent(pageId = "pax_chekck_phone")
    val ECO_PAGE_OUT_RECORD_AUTH = EcoPageOutEvent(pageId = "record_auth")
    val ECO_PAGE_OUT_SECURITY_MAIN = EcoPageOutEvent(pageId = "security_main")
    val ECO_PAGE_OUT_SECURITY_ORDER = EcoPageOutEvent(pageId = "security_order")
}
