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
        fun setUbtParams(ubtParams: Map<String, String>) = apply { config.ubtParams = ubtParams }
        fun setShowLocationMode(show: Boolean) = apply { config.showLocationMode = show }
        fun setShowCommonMode(show: Boolean) = apply { config.showCommonMode = show }
        fun setShowRecommendList(show: Boolean) = apply { config.showRecommendList = show }
        fun setIsCarPool(carPool: Boolean) = apply { config.carPool = if (carPool) 1 else 0 }
        fun setMapAreaInfoList(list: List<AreaInfo>?) = apply { config.mapAreaInfoList = list }
        fun setStartAreaInfoList(list: List<AreaInfo>?) = apply { config.startAreaInfoList = list }
        fun setEndAreaInfoList(list: List<AreaInfo>?) = apply { config.endAreaInfoList = list }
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
    var ubtParams: Map<String, String>? = null
    var showLocationMode = false
    var showCommonMode = false
    var showRecommendList = false
    /** 1 when the map page answers as the common-address page does (a plain map under "searchResult"). */
    var isFromCommonLike = 0
    /** Service areas: the map page outlines the first; start and end lists go to the search page. */
    var mapAreaInfoList: List<AreaInfo>? = null
    var startAreaInfoList: List<AreaInfo>? = null
    var endAreaInfoList: List<AreaInfo>? = null
}

/** The search box: its hint and its text. */
class PoiInputInfo(val hint: String?, val text: String?)

/** The city the search starts in, with the point it is centred on. */
class PoiCityInfo(val cityName: String?, val cityCode: String?, val poiLat: Double, val poiLon: Double, val poiName: String?)

/** A service area: [areaInfo] its outline (Base64 of zipped "lon lat,lon lat,..."), [lat]/[lon] its start point. */
class AreaInfo(var areaInfo: String? = null, var areaName: String? = null, var lat: String? = null, var lon: String? = null) : java.io.Serializable
