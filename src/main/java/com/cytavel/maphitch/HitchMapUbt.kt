package com.cytavel.maphitch

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/** Clicks on the hitch pick-point map: the centre bubble and the start/end info markers. */
object HitchMapUbt {
    private const val CATEGORY = "hitch"
    private const val PAGE = "hitch_map"

    /** The centre bubble was tapped to add the point; isLoading: its recommendation had not finished. */
    fun reportClickAdd(poi: VehiclePoi?, isLoading: Boolean) {
        HiUBT.getInstance().track(ClickButtonEvent(CATEGORY, PAGE, "map_center_bubble").apply {
            putBusinessInfo("POI_name", poi?.shortAddr ?: "")
            putBusinessInfo("POI_id", poi?.poiId ?: "")
            putBusinessInfo("isLoading", if (isLoading) "1" else "0")
        })
    }

    fun trackStartInfoClick(poi: VehiclePoi) {
        HiUBT.getInstance().track(ClickButtonEvent(CATEGORY, PAGE, "route_start_info").apply {
            putBusinessInfo("POI_name", poi.shortAddr)
            putBusinessInfo("POI_id", poi.poiId)
        })
    }

    fun trackEndInfoClick() {
        HiUBT.getInstance().track(ClickButtonEvent(CATEGORY, PAGE, "route_end_info"))
    }
}
