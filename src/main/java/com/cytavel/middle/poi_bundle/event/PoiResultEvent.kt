package com.cytavel.middle.poi_bundle.event

import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import java.io.Serializable

/** A POI picked for a search of [searchType]. */
class PoiResultEvent(val searchType: Int, val searchResult: SearchResultItem) : Serializable
