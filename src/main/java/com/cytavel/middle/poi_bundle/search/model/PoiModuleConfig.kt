package com.cytavel.middle.poi_bundle.search.model

/** What a POI search page is opened with ([poiInitConfig]), made by [Builder]. */
class PoiModuleConfig private constructor(val poiInitConfig: PoiInitConfig) {

    class Builder {
        private val config = PoiInitConfig()

        fun setBusinessName(businessName: Int) = apply { config.businessName = businessName }
        fun setPoiInputInfo(poiInputInfo: PoiInputInfo) = apply { config.poiInputInfo = poiInputInfo }
        fun setCityLevel(cityLevel: Int) = apply { config.cityLevel = cityLevel }
        fun setPoiChangerListener(listener: PoiChangerListener) = apply { config.poiChangerListener = listener }
        fun setPoiCityInfo(poiCityInfo: PoiCityInfo) = apply { config.poiCityInfo = poiCityInfo }
        fun setSearchType(searchType: Int) = apply { config.searchType = searchType }
        fun setPageType(pageType: Int) = apply { config.pageType = pageType }
        fun build() = PoiModuleConfig(config)
    }
}

class PoiInitConfig {
    var businessName = 0
    var searchType = 0
    var pageType = 0
    var cityLevel = 0
    var carPool = 0
    var poiInputInfo: PoiInputInfo? = null
    var poiCityInfo: PoiCityInfo? = null
    var poiChangerListener: PoiChangerListener? = null
}

/** The search box: its hint and its text. */
class PoiInputInfo(val hint: String?, val text: String?)

/** The city the search starts in, with the point it is centred on. */
class PoiCityInfo(val city: String?, val cityCode: String?, val lat: Double, val lon: Double, val poiName: String?)

/** A service area the user chose along with the POI. */
class AreaInfo : java.io.Serializable
