package com.cytavel.vehiclemap.util

import android.util.Base64
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import java.util.zip.GZIPInputStream

/** A carpool area's outline as the server sends it: Base64 of the GZIP'd text "lng lat,lng lat,...". */
fun MapUtils.Companion.toAreaString(areaInfo: String): String {
    if (areaInfo.isEmpty()) return ""
    val bytes = Base64.decode(areaInfo, Base64.DEFAULT)
    return GZIPInputStream(bytes.inputStream()).bufferedReader(Charsets.UTF_8).use { it.readText() }
}

fun MapUtils.Companion.decodeArea(areaInfo: String): String = toAreaString(areaInfo)

/** "lng lat,lng lat,..." as points; a pair that does not parse is dropped. */
fun String.parseLatLngList(): List<VehicleLatLng> = split(",").mapNotNull { pair ->
    val parts = pair.trim().split(" ").map { it.toDoubleOrNull() }
    if (parts.size > 1 && parts[0] != null && parts[1] != null) VehicleLatLng(parts[1]!!, parts[0]!!) else null
}

fun String.toLatLngList(): List<VehicleLatLng> = parseLatLngList()
