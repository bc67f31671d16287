package com.cytavel.middle.poi_bundle.utils

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolygonOptions
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.polygon.VehiclePolygonOptions as VehicleArea
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

/** A service area drawn on the map. */
interface IVehiclePolygon {
    /** True when [latLng] lies inside the outline. */
    fun contains(latLng: LatLng): Boolean
}

class VehiclePolygonOptions(val points: List<LatLng>, val id: String, val fillColor: Int, val strokeColor: Int)

/** Draws an area on an AMap and answers whether points fall inside it. */
class VehiclePolygonGD(private val aMap: AMap) {

    fun draw(options: VehiclePolygonOptions): IVehiclePolygon {
        aMap.addPolygon(PolygonOptions().addAll(options.points).fillColor(options.fillColor).strokeColor(options.strokeColor))
        // The vehicle map's area answers the inside test (even-odd rule on the outline).
        val area = VehicleArea(options.points.map { VehicleLatLng(it.latitude, it.longitude) })
        return object : IVehiclePolygon {
            override fun contains(latLng: LatLng): Boolean = area.contains(VehicleLatLng(latLng.latitude, latLng.longitude))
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
