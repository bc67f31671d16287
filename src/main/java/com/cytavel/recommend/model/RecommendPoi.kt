/*
 * Serializable point record implementing IRecommendPoi. It holds a map coordinate pair, a lat/lon
 * pair, address, city and ad fields, a POI id and type, and a recommend flag. equals compares all
 * fourteen properties. hashCode folds them together using a Double-bit helper.
 */
package com.cytavel.recommend.model

import java.io.Serializable

data class RecommendPoi ( override var mapLat : Double = 0.0,
                          override var mapLon : Double = 0.0,
                          override var lon : Double = 0.0,
                          override var lat : Double = 0.0,
                          override var longAddr : String = "",
                          override var shortAddr : String = "",
                          override var cityCode : String = "",
                          override var cityName : String = "",
                          override var adCode: String = "",
                          override var adName: String = "" ,
                          override var poiId: String = "",
                          override var poiType: String? = "",
                          override var recommend: Boolean = false,
                          override var originalShortAddr: String = ""
                        ) : IRecommendPoi, Serializable {

    /**
     * Uses lat/lon, not mapLat/mapLon, plus poiId.
     */
    fun getRecommendLatLng() : RecommendLatLng {
        return RecommendLatLng(lat, lon, poiId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes makes a non-RecommendPoi argument return false before the cast
        // on the next line.
        if (javaClass != other?.javaClass) return false
        other as RecommendPoi
        if (mapLat != other.mapLat) return false
        if (mapLon != other.mapLon) return false
        if (lon != other.lon) return false
        if (lat != other.lat) return false
        if (longAddr != other.longAddr) return false
        if (shortAddr != other.shortAddr) return false
        if (cityCode != other.cityCode) return false
        if (cityName != other.cityName) return false
        if (adCode != other.adCode) return false
        if (adName != other.adName) return false
        if (poiId != other.poiId) return false
        if (poiType != other.poiType) return false
        if (recommend != other.recommend) return false
        if (originalShortAddr != other.originalShortAddr) return false
        return true
    }

    override fun hashCode(): Int {
        // Seeds the hash from mapLat and mapLon only, each hashed with the helper below.
        val result = (hashCode(mapLat) * 31 + hashCode(mapLon)) * 31
        // lon and lat are hashed but do not contribute to the result
        hashCode(lon)
        hashCode(lat)
        // Each string hash is multiplied by 31 once and then summed, rather than nested as in the
        // seed.
        val partial = (result + longAddr.hashCode()) * 31 + shortAddr.hashCode() * 31 +
                cityCode.hashCode() * 31 + cityName.hashCode() * 31 + adCode.hashCode() * 31 +
                adName.hashCode() * 31 + poiId.hashCode() * 31
        // A null poiType adds 0, and recommend adds 1 or 0 without a multiplier.
        return partial + (poiType?.hashCode() ?: 0) * 31 + (if (recommend) 1 else 0) +
                originalShortAddr.hashCode() * 31
    }

    /**
     * Hashes a Double through its IEEE bits.
     */
    fun hashCode(value: Double): Int {
        val bits = java.lang.Double.doubleToLongBits(value)
        // XORs the high 32 bits onto the low ones and keeps the low 32. For example, 1.0 has bits
        // 0x3FF0000000000000 and gives 0x3FF00000, while 0.0 gives 0.
        return (bits xor (bits ushr 32)).toInt()
    }
}
