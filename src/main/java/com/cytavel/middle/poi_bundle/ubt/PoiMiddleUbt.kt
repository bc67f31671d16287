package com.cytavel.middle.poi_bundle.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent

/** The POI pages' events: the page's params, then the event's own params and pairs, as business info. */
object PoiMiddleUbt {
    private const val CATEGORY = "poi"

    fun trackClick(buttonName: String, ubtParams: Map<String, String>, params: Map<String, String>, vararg pairs: Pair<String, String>) {
        HiUBT.getInstance().track(ClickButtonEvent(CATEGORY, PoiMiddleExposeUbtValues.PAGE_PAX_COMMON_ADDRESS, buttonName).apply {
            putBusinessInfo(ubtParams)
            putBusinessInfo(params)
            pairs.forEach { putBusinessInfo(it.first, it.second) }
        })
    }

    fun trackExpose(moduleId: String, ubtParams: Map<String, String>, params: Map<String, String>) {
        HiUBT.getInstance().track(ExposeEvent(CATEGORY, moduleId, moduleId, "", 1).apply {
            putBusinessInfo(ubtParams)
            putBusinessInfo(params)
        })
    }
}

object PoiPageClickUbtLogValues {
    const val CLICK_SELECT_ADDRESS = "click_select_address"
}

object PoiMiddleExposeUbtValues {
    const val PAGE_PAX_COMMON_ADDRESS = "page_pax_common_address"
}
