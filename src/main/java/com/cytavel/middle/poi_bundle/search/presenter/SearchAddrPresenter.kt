/*
 * Declares the view contract that the search screen's presenter drives: it takes the chosen POI,
 * with or without a service area, shows errors and closes.
 */
package com.cytavel.middle.poi_bundle.search.presenter

import com.cytavel.middle.poi_bundle.search.model.AreaInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem

interface SearchAddrPresenter {

    interface View {
        /**
         * The pick together with the service area chosen with it. isFromMap is true when the user
         * picked it on the map.
         */
        fun setResult(searchResult: SearchResultItem, choseAreaInfo: AreaInfo, isFromMap: Boolean)
        /**
         * The pick when no area came back.
         */
        fun setResult(searchResult: SearchResultItem, isFromMap: Boolean)
        fun showError(error: String?)
        fun finish()
    }
}
