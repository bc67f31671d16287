/*
 * Holds one pickup-spot or POI record in both map coordinates and plain latitude and longitude,
 * together with address, region and recommendation data. It is Serializable, so it can be passed
 * between components. PoiUtils copies it to and from the recommend library model, and VPoiSearch
 * fills it from search results. Equality is written by hand and compares all fourteen properties.
 */
package com.cytavel.vehiclemap.component.poi

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import java.io.Serializable

data class VehiclePoi(
    /**
     * 地图坐标系纬度
     */
    var mapLat: Double = 0.0,
    /**
     * 地图坐标系经度
     */
    var mapLon: Double = 0.0,
    /**
     * 经度
     */
    var lon: Double = 0.0,
    /**
     * 纬度
     */
    var lat: Double = 0.0,
    /**
     * 长地址
     */
    var longAddr: String = "",
    /**
     * 短地址
     */
    var shortAddr: String = "",
    /**
     * citycode
     */
    var cityCode: String = "",
    /**
     * cityname
     */
    var cityName: String = "",
    /**
     * adcode
     */
    var adCode: String = "",
    /**
     * 区域名称
     */
    var adName: String = "",
    /**
     * 上车点id
     */
    var poiId: String = "",
    /**
     * 上车点类型
     */
    var poiType: String? = "",
    /**
     * 是否是推荐上车点
     */
    var recommend: Boolean = false,
    /**
     * 原始主标题
     */
    var originalShortAddr: String = "",
) : Serializable {
    /**
     * Uses lat and lon rather than mapLat and mapLon, and carries poiId along.
     */
    fun getVehicleLatLng(): VehicleLatLng {
        return VehicleLatLng(lat, lon, poiId)
    }

    /**
     * The javaClass check returns false for null or any other class before the cast; after it,
     * every property must match for the result to be true.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as VehiclePoi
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
        var result = hashCode(mapLat)
        result = 31 * result + hashCode(mapLon)
        result *= 31
        hashCode(lon)
        hashCode(lat)
        result = (result + longAddr.hashCode()) * 31 + shortAddr.hashCode() * 31 + cityCode.hashCode() * 31 +
            cityName.hashCode() * 31 + adCode.hashCode() * 31 + adName.hashCode() * 31 + poiId.hashCode() * 31
        return result + (poiType?.hashCode() ?: 0) * 31 + (if (recommend) 1 else 0) + originalShortAddr.hashCode() * 31
    }

    /**
     * A public overload taking a Double, separate from the no-argument override. It folds the
     * 64-bit IEEE bit pattern into 32 bits by xoring the high and low halves. For 1.0 the bits
     * 0x3FF0000000000000 give 0x3FF00000, and 0.0 gives 0.
     */
    fun hashCode(value: Double): Int {
        val bits = java.lang.Double.doubleToLongBits(value)
        return (bits xor (bits ushr 32)).toInt()
    }
}
