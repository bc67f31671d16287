package com.cytavel.middle.poi_bundle.searchaddress.model

import java.io.Serializable

/** A place from the search history, handed to the search page as the route's start. */
class SearchHisInfo : Serializable {
    var name: String? = null
    var address: String? = null
}
