package com.cytavel.mapeco.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/** Clicks on the eco maps' start and end bubbles. */
object EcoMapUbt {
    private const val CATEGORY = "eco"
    private const val PAGE = "eco_map"

    /**
     * page: 1 the main map's centre bubble, 2 the publish map; bubbleType: 1 loading, 2 failed,
     * 3 shown; bestAddress: the address when its short and long forms agree, else "".
     */
    fun startBubbleClick(poi: VehiclePoi, page: Int, bubbleType: Int, bestAddress: String) {
        HiUBT.getInstance().track(ClickButtonEvent(CATEGORY, PAGE, "map_start_bubble").apply {
            putBusinessInfo("POI_name", poi.shortAddr)
            putBusinessInfo("POI_id", poi.poiId)
            putBusinessInfo("page_type", page.toString())
            putBusinessInfo("bubble_type", bubbleType.toString())
            putBusinessInfo("pop_rec_bestadd", bestAddress)
        })
    }

    fun endBubbleClick(poi: VehiclePoi) {
        HiUBT.getInstance().track(ClickButtonEvent(CATEGORY, PAGE, "map_end_bubble").apply {
            putBusinessInfo("POI_name", poi.shortAddr)
            putBusinessInfo("POI_id", poi.poiId)
        })
    }
}
