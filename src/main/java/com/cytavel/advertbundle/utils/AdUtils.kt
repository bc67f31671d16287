package com.cytavel.advertbundle.utils

import android.content.Context
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.utils.JsonUtils

object AdUtils {

    /** The url with the user's current position (lat, lng) added to its query. */
    @JvmStatic
    fun appendCoordinate(url: String?): String {
        val latLng = LocationManager.getInstance().currentLatLng
        return AdvertH5Helper.addParams(url, "lat", latLng.latitude.toString(), "lng", latLng.longitude.toString())
    }

    /** Keeps the start positions' settings that the splash answer sends along (as JSON) for the car, e-bike and taxi homes. */
    @JvmStatic
    fun savePosInfo(context: Context, posInfo: Any?, evPosInfo: Any?, taxiPosInfo: Any?) =
        save(context, "pos_info" to posInfo, "ev_pos_info" to evPosInfo, "taxi_pos_info" to taxiPosInfo)

    /** Keeps the end positions' settings (as JSON) for the car and e-bike homes. */
    @JvmStatic
    fun saveEndPosInfo(context: Context, endPosInfo: Any?, evEndPosInfo: Any?) =
        save(context, "end_pos_info" to endPosInfo, "ev_end_pos_info" to evEndPosInfo)

    private fun save(context: Context, vararg values: Pair<String, Any?>) {
        val editor = context.getSharedPreferences("advert_sp", Context.MODE_PRIVATE).edit()
        values.forEach { (key, value) -> editor.putString(key, value?.let { JsonUtils.toJson(it) }) }
        editor.apply()
    }
}
