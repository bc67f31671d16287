package com.cytavel.map.model.poi

import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.utils.stringToDouble

/** The arg0 of the web POI searches. */
class SmartPoiArg0 {
    var type: String? = null
    var city: String = ""
    var locationCity: String = ""
    var keywords: List<String> = arrayListOf()
    var location: HLLatLonPoint? = null
    var children: Int = 0
    var abType: String = ""
    var offset: Int = 20
    var geofenceId: String? = null
}

/** The signed arg1 of the web POI searches and reverse geocodes. */
class PoiArg1 {
    var timestamp: String = ""
    var appKey: String = ""
    var src: String = ""
    var signature: String = ""
}

/** A web POI search answer. */
class PoiSearchEntity {
    var status: Int = 0
    var data: PoiSearchData? = null
}

class PoiSearchData {
    var pois: List<PoiData>? = null
}

/** One POI as the web service sends it; [location] is "lng,lat". */
class PoiData {
    var id: String? = null
    var name: String? = null
    var type: String? = null
    var location: String? = null
    var distance: String? = null
    var address: String? = null

    companion object {
        /** The POI as the map models hold it; null without a location. */
        @JvmStatic
        fun convertServicePoiData(down: PoiData?): HLPoiItem? {
            val lngLat = down?.location?.split(",")?.takeIf { it.size == 2 } ?: return null
            return HLPoiItem().apply {
                poiId = down.id ?: ""
                name = down.name ?: ""
                typeDes = down.type ?: ""
                longitude = lngLat[0].stringToDouble()
                latitude = lngLat[1].stringToDouble()
                distance = down.distance.stringToDouble().toInt()
            }
        }
    }
}
