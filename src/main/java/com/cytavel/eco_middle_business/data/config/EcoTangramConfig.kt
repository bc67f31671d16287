/*
 * Reads hitch settings and boolean grey tweaks from the config center. Each lookup catches
 * exceptions thrown by ConfigCenterManager.requireInstance, so an unavailable config center yields
 * built-in defaults instead of an error. The hotspot distance and the hotline are both read from
 * the hitch module, not from the express module.
 */
package com.cytavel.eco_middle_business.data.config

import com.cytavel.configcenterclient.AbTweaks
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.ModuleConfigAccessor
import com.cytavel.publicbundle.logger.Logger

object EcoTangramConfig {

    private const val hitchModuleName = "hitch"
    private const val expressModuleName = "eco_express"
    // 安全客服电话
    private const val secureHotlineKey = "economic_secure_hotline"
    // 热点区域吸附距离
    private const val hotSpotDistanceKey = "economic_hot_spot_adsorption_distance"

    /**
     * Any exception, including one from requireInstance, becomes null, which callers treat as "use
     * the default".
     */
    private fun getModuleAccessor(moduleName: String = expressModuleName): ModuleConfigAccessor? {
        return try {
            ConfigCenterManager.requireInstance().getModuleAccessor(moduleName)
        } catch (e: Exception) {
            null
        }
    }

    private fun getAbTweaks(): AbTweaks? {
        return try {
            ConfigCenterManager.requireInstance().abTweaks
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取拼车热点区域吸附距离
     */
    fun getHotSpotAdsorptionDistance(): Int {
        val distance = getModuleAccessor(hitchModuleName)?.getString(hotSpotDistanceKey, "30")
        Logger.d("EcoTangramConfig" ," --- $distance")
        // A stored value of "45" gives 45, while a missing accessor or a non-numeric value such as
        // "abc" gives 30.
        return distance?.toIntOrNull() ?:30
    }

    fun getAbTweakBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return try {
            // If the tweak value is not a Boolean, the cast throws and the catch returns false
            // regardless of defaultValue.
            ConfigCenterManager.requireInstance().greyTweaks.getTweak(key, defaultValue).getValue() as Boolean
        } catch (e: Exception) {
            false
        }
    }

    fun getEconomicSecureHotline(): String {
        val phone = getModuleAccessor(hitchModuleName)?.getString(secureHotlineKey, "02155550100")
        Logger.d("getEconomicSecureHotLine" ," --- $phone")
        // This fallback applies only when no module accessor is available; otherwise getString
        // supplies the same default.
        return phone ?: "02155550100"
    }

}
