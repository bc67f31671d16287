package com.cytavel.middle.poi_bundle.searchaddress.model

import com.cytavel.middle.poi_bundle.search.model.AreaInfo
import java.io.Serializable

/** What a search page hands back under "key.search.result.params"; [mapSelect] is 1 when picked on the map. */
class SearchResultParams : Serializable {
    var action: Int = ActionType.SEARCH_CANCEL.type
    var searchResult: SearchResultItem? = null
    var areaResult: AreaInfo? = null
    var mapSelect: Int = 0
}

/** How a search page ended. */
enum class ActionType(val type: Int) {
    SEARCH_CANCEL(0), SEARCH_FINISH(1), SEARCH_ADDRESS(2), SEARCH_CITY(3), SEARCH_CITY_AREA(4)
}
