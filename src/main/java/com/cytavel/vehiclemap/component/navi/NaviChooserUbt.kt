/*
 * Reports the navigation chooser's events through HiUBT, all under the "platform" category. Each
 * public function builds its key/value pairs and passes them to navi, which turns every value into
 * text. The New and Hitch variants add hitch's journey guid, the flag as "1"/"0" and the package
 * order id. The older variants send only the guid.
 */
package com.cytavel.vehiclemap.component.navi

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.vehiclemap.component.ubt.MapUbt

/*
 * The navigation choosers' reports: the chooser page shown and left, a pick (with whether it was kept as
 * the default), and the "kept as default" notice shown and confirmed. The hitch fields (journey, flag,
 * package order) go with every event.
 */

private fun navi(event: String, vararg params: Pair<String, Any?>) {
    // Every value goes in as a string: a null characterType becomes "", and an Int becomes its
    // decimal text.
    HiUBT.getInstance().track(BasePointUbtEvent(event, "platform").apply {
        params.forEach { (key, value) -> putParam(key, value?.toString() ?: "") }
    })
}

/**
 * Spread into navi's varargs with *, so its three pairs come after any pairs listed before it.
 */
private fun hitch(guid: String, ubtFlag: Boolean, packageOrderId: String) =
    arrayOf("driver_journey_guid" to guid, "ubt_flag" to if (ubtFlag) "1" else "0", "package_order_id" to packageOrderId)

fun MapUbt.ubtNaviChoosePage(characterType: Int?, businessLine: String, pageSource: String, guid: String) =
    navi("navi_choose_page", "character_type" to characterType, "business_line" to businessLine, "page_source" to pageSource,
        "driver_journey_guid" to guid)

fun MapUbt.ubtNaviChoosePageOut(characterType: Int?, businessLine: String, pageSource: String, guid: String) =
    navi("navi_choose_page_out", "character_type" to characterType, "business_line" to businessLine,
        "page_source" to pageSource, "driver_journey_guid" to guid)

/**
 * Same event name as ubtNaviChoosePage; it differs only by carrying the hitch fields.
 */
fun MapUbt.ubtNaviChoosePageNew(
    characterType: Int?, businessLine: String, pageSource: String, guid: String, ubtFlag: Boolean, packageOrderId: String
) = navi("navi_choose_page", "character_type" to characterType, "business_line" to businessLine,
    "page_source" to pageSource, *hitch(guid, ubtFlag, packageOrderId))

fun MapUbt.ubtNaviChoosePageOutNew(
    characterType: Int?, businessLine: String, pageSource: String, guid: String, ubtFlag: Boolean, packageOrderId: String
) = navi("navi_choose_page_out", "character_type" to characterType, "business_line" to businessLine,
    "page_source" to pageSource, *hitch(guid, ubtFlag, packageOrderId))

/**
 * is_default is "1" only when the pick was kept as the default.
 */
fun MapUbt.ubtNaviChoose(setDefault: Boolean, naviName: String, guid: String) =
    navi("navi_choose_click", "is_default" to if (setDefault) "1" else "0", "navi_name" to naviName, "driver_journey_guid" to guid)

/** The same pick under the chooser's newer event. */
fun MapUbt.ubtNaviChooseClickNew(setDefault: Boolean, naviName: String, guid: String) =
    navi("navi_choose_click_new", "is_default" to if (setDefault) "1" else "0", "navi_name" to naviName,
        "driver_journey_guid" to guid)

/**
 * Same event as ubtNaviChooseClickNew, but the flag and package order id follow the guid.
 */
fun MapUbt.ubtHitchNaviChoose(setDefault: Boolean, naviName: String, guid: String, ubtFlag: Boolean, packageOrderId: String) =
    navi("navi_choose_click_new", "is_default" to if (setDefault) "1" else "0", "navi_name" to naviName,
        *hitch(guid, ubtFlag, packageOrderId))

/**
 * With the defaults, this sends ubt_flag "0" and an empty package order id.
 */
fun MapUbt.ubtHitchNaviSuccessExpose(guid: String, ubtFlag: Boolean = false, packageOrderId: String = "") =
    navi("navi_default_success_expose", *hitch(guid, ubtFlag, packageOrderId))

fun MapUbt.ubtHitchNaviSuccess(guid: String, ubtFlag: Boolean = false, packageOrderId: String = "") =
    navi("navi_default_success_click", *hitch(guid, ubtFlag, packageOrderId))
