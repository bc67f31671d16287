/*
 * Reads the driver's navigation settings from SharedPreferences into a NaviSettingModel and keeps
 * that model for later calls. A single instance comes from getInstance. getSettingIntent builds a
 * view intent for the settings page, limited to this app's package.
 */
package com.cytavel.mapcommon.util

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cytavel.mapcommon.model.api.order.NaviSettingModel

/**
 * The driver's navigation settings, kept in SharedPreferences "vehicle_navi_settings" by the
 * setting page (/economic_driver/navigation_setting/page). Read once and cached; force re-reads.
 */
class VehicleNaviSettingsManager private constructor(private val app: Application) {
    private var cached: NaviSettingModel? = null

    fun getDrivingSetting(force: Boolean = false): NaviSettingModel? {
        if (cached == null || force) {
            val sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            cached = NaviSettingModel().apply {
                // The strategy is stored as comma-separated numbers, and pieces that don't parse
                // are dropped: "1, x,3" gives [1, 3], and a missing key gives an empty list.
                drivingStrategy = sp.getString("drivingStrategy", "").orEmpty().split(',')
                    .mapNotNull { it.trim().toIntOrNull() }
                broadcastMode = sp.getInt("broadcastMode", 0)
                autoZoomMap = sp.getBoolean("autoZoomMap", true)
                trackingMode = sp.getInt("trackingMode", 0)
                mapViewModeType = sp.getInt("mapViewModeType", 0)
            }
        }
        return cached
    }

    companion object {
        const val PREFS = "vehicle_navi_settings"
        private var instance: VehicleNaviSettingsManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(app: Application): VehicleNaviSettingsManager =
            instance ?: VehicleNaviSettingsManager(app).also { instance = it }

        fun getSettingIntent(context: Context): Intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("cytavel://cytavel.com/economic_driver/navigation_setting/page"))
                .setPackage(context.packageName)
    }
}
