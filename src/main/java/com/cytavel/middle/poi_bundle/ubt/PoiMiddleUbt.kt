/*
 * Sends the POI pages' behaviour events through the HiUBT singleton, all under the "poi" category.
 * Each public track method builds one event (click, exposure, page view or page leave), adds the
 * caller's maps to it as business info through withInfo, and tracks it at once. No state is kept
 * between calls. The other objects only hold the string names that callers pass in as button,
 * module and page ids.
 */
package com.cytavel.middle.poi_bundle.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

/** The POI pages' events: the page's params, then the event's own params and pairs, as business info. */
object PoiMiddleUbt {
    private const val CATEGORY = "poi"

    /**
     * The vararg pairs become one map, so trackClick(name, u, p, "k" to "v") reaches
     * trackClickHash with extra = {k=v}; with no pairs, extra is empty.
     */
    fun trackClick(buttonName: String, ubtParams: Map<String, String>?, params: Map<String, String>?, vararg pairs: Pair<String, String>) =
        trackClickHash(buttonName, ubtParams, params, mapOf(*pairs))

    fun trackClickHash(buttonName: String, ubtParams: Map<String, String>?, params: Map<String, String>?, extra: Map<String, String>) {
        // Every click is filed under the common address page id, whatever page the caller is on.
        HiUBT.getInstance().track(ClickButtonEvent(CATEGORY, PoiMiddleExposeUbtValues.PAGE_PAX_COMMON_ADDRESS, buttonName).withInfo(ubtParams, params, extra))
    }

    fun trackExpose(moduleId: String, ubtParams: Map<String, String>?, params: Map<String, String>?, vararg pairs: Pair<String, String>) {
        HiUBT.getInstance().track(ExposeEvent(CATEGORY, moduleId, moduleId, "", 1).withInfo(ubtParams, params, mapOf(*pairs)))
    }

    fun trackPageHash(pageId: String, ubtParams: Map<String, String>?, params: Map<String, String>?) {
        HiUBT.getInstance().track(PageViewEvent(CATEGORY, pageId).withInfo(ubtParams, params))
    }

    fun trackPageOutHash(pageId: String, ubtParams: Map<String, String>?, params: Map<String, String>?) {
        HiUBT.getInstance().track(PageViewOutEvent(CATEGORY, pageId).withInfo(ubtParams, params))
    }

    /**
     * Adds the maps in argument order (ubtParams, then params, then extra), skipping null ones,
     * and returns the same event so it can go straight to track.
     */
    private fun BaseUbtEvent.withInfo(vararg maps: Map<String, String>?) = apply { maps.forEach { map -> map?.let { putBusinessInfo(it) } } }
}

object PoiPageClickUbtLogValues {
    const val CLICK_SELECT_ADDRESS = "click_select_address"
    const val CLICK_ADDRESS_INPUT_CLICK = "click_address_input"
    const val CLICK_CITY_INPUT_CLICK = "click_city_input"
    const val CLICK_PAX_SEARCH_CANCEL_CLICK = "click_pax_search_cancel"
    const val CLICK_PAX_SEARCH_CONFIRM_CLICK = "click_pax_search_confirm"
    const val CLICK_PAX_SEARCH_MAP_DROP = "click_pax_search_map_drop"
    const val MAP_SEARCH_MOVE_FROM_RECOMMEND_STARTING_POINT = "map_search_move_from_recommend_starting_point"
    const val POI_MAP_AFFIRM_CLICK = "poi_map_affirm"
}

object PoiMiddleExposeUbtValues {
    const val PAGE_PAX_COMMON_ADDRESS = "page_pax_common_address"
    const val MAP_SEARCH_RECOMMEND_STARTING_POINT = "map_search_recommend_starting_point"
    const val HITCH_DEV_AMAP_ERROR_EXPOSE = "hitch_dev_amap_error"
}

object PoiPageUbtLogValues {
    const val PAGE_HITCH_ADDRESS_MAP_SEARCH = "page_hitch_address_map_search"
}

object PoiPageOutUbtLogValues {
    const val PAGE_OUT_HITCH_ADDRESS_MAP_SEARCH = "page_out_hitch_address_map_search"
}
