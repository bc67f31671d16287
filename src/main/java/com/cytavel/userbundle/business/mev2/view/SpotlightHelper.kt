/*
 * Spotlight bookkeeping lives in the home_page_sp preferences: the time a spotlight was last
 * shown, and a space-separated list of guids already shown. hasValidSpotlight checks first-page
 * grid items against that list, and the save functions record a display.
 */
package com.cytavel.userbundle.business.mev2.view

import android.content.Context
import com.blankj.utilcode.util.TimeUtils
import com.cytavel.library.lego.helper.grid.model.GridListEntity
import com.cytavel.publicbundle.sp.SPHandle
import java.util.Date

const val HOME_PAGE_SP = "home_page_sp"
const val SP_SHOW_ME_SPOT_LIGHT = "sp_show_me_spot_light"
const val SP_SHOW_SPOT_LIGHT_GUID = "sp_show_spot_light_guid"

fun getSp(context: Context): SPHandle {
    return SPHandle.newInstance(context, HOME_PAGE_SP)
}

fun hasValidSpotlight(context: Context?, entity: GridListEntity): Pair<Boolean, String> {
    val items = entity.items
    // A null or empty item list returns false with the empty-items reason.
    if (items.isNullOrEmpty()) return false to "宫格items数据为空"
    var reason = ""

    // The first first-page item with an unrecorded spotlight guid returns true; already-shown ones
    // have their spotlight cleared in the entity. Reaching index maxItem1Page returns false at
    // once, replacing any earlier reason.
    items.forEachIndexed { index, item ->
        if (index < entity.maxItem1Page()) {
            if (item.spotlight != null) {
                //显示过就不再显示了
                if (!context.isSpotLightGuidShowed(item.guid)) return true to ""
                item.spotlight = null
                reason = "guid已经显示过"
            }
        } else {
            return false to "index不在第一页"
        }
    }
    return false to reason.ifEmpty { "无聚光灯数据" }
}

fun Context?.isShowedSpotlightToday(): Boolean {
    if (this == null) return false
    val time = getSp(this).getLong(SP_SHOW_ME_SPOT_LIGHT, 0L)
    // Zero is the default when nothing was saved, so it never counts as today.
    return time != 0L && TimeUtils.isToday(time)
}

fun Context?.isSpotLightGuidShowed(guid: String?): Boolean {
    if (guid.isNullOrEmpty() || this == null) return false
    val saveStr = getSp(this).getString(SP_SHOW_SPOT_LIGHT_GUID, "")
    // Stored guids are space-separated; only an exact stored guid counts as shown.
    return saveStr?.split(" ")?.contains(guid) ?: false
}


fun Context?.saveShowSpotlight() {
    if (this == null) return
    getSp(this).putLong(SP_SHOW_ME_SPOT_LIGHT, Date().time)
}

/**
 * This returns true only when the guid is appended; a null context, blank guid or already stored
 * guid returns false. The first guid is stored without a leading space.
 */
fun Context?.saveSpotLightInfo(guid: String?): Boolean {
    if (this == null) return false
    if (guid.isNullOrBlank()) return false
    val saveStr = getSp(this).getString(SP_SHOW_SPOT_LIGHT_GUID, "")
    if (saveStr?.split(" ")?.contains(guid) == true) return false
    getSp(this).putString(SP_SHOW_SPOT_LIGHT_GUID, if (saveStr.isNullOrEmpty()) guid else "$saveStr $guid")
    return true
}
