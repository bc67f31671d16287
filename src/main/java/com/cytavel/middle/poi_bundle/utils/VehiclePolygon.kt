package com.cytavel.middle.poi_bundle.utils

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolygonOptions
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

/** A service area drawn on the map. */
interface IVehiclePolygon {
    /** True when [latLng] lies inside the outline. */
    fun contains(latLng: LatLng): Boolean
}

class VehiclePolygonOptions(val points: List<LatLng>, val id: String, val fillColor: Int, val strokeColor: Int)

/** Draws an area on an AMap and answers whether points fall inside it (even-odd rule on the outline). */
class VehiclePolygonGD(private val aMap: AMap) {

    fun draw(options: VehiclePolygonOptions): IVehiclePolygon {
        aMap.addPolygon(PolygonOptions().addAll(options.points).fillColor(options.fillColor).strokeColor(options.strokeColor))
        val points = options.points
        return object : IVehiclePolygon {
            override fun contains(latLng: LatLng): Boolean {
                var inside = false
                var j = points.size - 1
                for (i in points.indices) {
                    val a = points[i]
                    val b = points[j]
                    if ((a.latitude > latLng.latitude) != (b.latitude > latLng.latitude) &&
                        latLng.longitude < (b.longitude - a.longitude) * (latLng.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude
                    ) inside = !inside
                    j = i
                }
                return inside
            }
        }
    }
}

object ZipUtils {
    /** Un-gzips [data] into UTF-8 text. */
    fun decompress(data: ByteArray): String {
        val out = ByteArrayOutputStream()
        GZIPInputStream(data.inputStream()).use { it.copyTo(out) }
        return out.toString("UTF-8")
    }
}
