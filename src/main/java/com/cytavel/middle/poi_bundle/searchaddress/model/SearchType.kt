package com.cytavel.middle.poi_bundle.searchaddress.model

/** What a POI search picks: [type] is the code the pages and the backend use (8 is a starred address). */
enum class SearchType(val type: Int) {
    START(1), END(2), HOME(3), COMPANY(4), EXPRESS_START(5), EXPRESS_END(6)
}
