/*
 * View contract for the search-address screen. It takes a pick either as a bare item or as a
 * PoiResultEvent, shows errors and closes.
 */
package com.cytavel.middle.poi_bundle.searchaddress.presenter

import com.cytavel.middle.poi_bundle.event.PoiResultEvent
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem

interface SearchAddrPresenter {

    interface View {
        fun showError(error: String?)
        fun setResult(searchResult: SearchResultItem)
        fun setResult(poiResultEvent: PoiResultEvent)
        fun finish()
    }
}
