/*
 * Maps a fixed set of method names to device, user and location values read at call time, and
 * wraps each value in a SafeMap.
 */
package com.cytavel.magiccube.v2.data

import android.os.Build
import com.cytavel.deviceinfo.DeviceMeta
import com.cytavel.magiccube.StyleManager
import com.cytavel.magiccube.v2.configs.Constants
import com.cytavel.magiccube.v2.configs.MagicCube
import com.cytavel.magiccube.v2.ext.log

/**
 * 本地方法桥接器，根据方法名获取本地参数
 */
object LocalMethodBridge {

    fun resolveLocal(methodName: String): SafeMap {
        val value = when (methodName) {
            "deviceModel" -> {
                Build.MODEL
            }
            "userToken" -> {
                // A null manager yields null, which ends as an empty SafeMap, as does any unknown
                // name.
                MagicCube.getInstance().getUserManager()?.userToken()
            }
            "cityCode" -> {
                MagicCube.getInstance().getLocationManager()?.getCityCode()
            }
            "adCode" -> {
                MagicCube.getInstance().getLocationManager()?.getAdCode()
            }
            "osv" -> {
                DeviceMeta.getInstance(StyleManager.context()).getOsVersion()
            }
            else -> {
                null
            }
        }

        // The token value is masked in the log; every other value is printed as is.
        log("LocalMethodBridge >> Local.$methodName == ${if (methodName == "userToken") "***" else value}")

        return if (value != null) SafeMap(value) else Constants.emptySafeMap()
    }
}
