/*
 * Reports the city-page experiment flag: true only when the user is logged in and the grey result
 * value is exactly "true"; prepare does nothing.
 */
package com.cytavel.mapcommon.model.api

import com.cytavel.vehiclemap.model.galileo.GalileoUtils
import com.cytavel.vehiclemap.util.isUserLogin

/**
 * 城市页-实验读取
 */
object CityAbTestReader {

    suspend fun prepare() {
        return
    }

    fun useNewPoi(): Boolean = if (isUserLogin()) {
        "true" == GalileoUtils.getGreyResult("ph.map.app.homepage.city").value
    } else {
        false
    }

}
