package com.cytavel.vehicle.ui.utils

import android.text.TextUtils
import com.cytavel.mapbundle.LocationManager

/** The located city code, or the reverse-geocoded one when location gave none; may be empty. */
fun getCityCode(): String {
    val cityCode = LocationManager.getInstance().cityCode
    return if (TextUtils.isEmpty(cityCode)) LocationManager.getInstance().regeocodeCityCode ?: "" else cityCode
}

/** The located district (ad) code, or the reverse-geocoded one; may be empty. */
fun getAdCode(): String {
    val adCode = LocationManager.getInstance().adCode
    return if (TextUtils.isEmpty(adCode)) LocationManager.getInstance().regeocodeAdCode ?: "" else adCode
}
