package com.cytavel.middle.poi_bundle.search.model

import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem

/** Told what the user picked on the POI pages. */
interface PoiChangerListener {
    fun onPoiChooseFinish(searchResultItem: SearchResultItem?, businessName: String?)

    /** True when the listener took the map click itself. */
    fun onPoiItemClick(searchResultItem: SearchResultItem?): Boolean
}
