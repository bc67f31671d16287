/*
 * Decides whether location keeps running while the app is in the background by tracking which
 * businesses are active. On first access it loads a comma-separated whitelist from the config
 * center and starts observing AppState's background flag. When that flag turns true, location is
 * stopped unless some business is active; when it turns false, location is restarted with the
 * stored context. Businesses join either through the whitelist check or unconditionally. The first
 * business to join enables background location, and the last one to leave through deactivate
 * disables it.
 */
package com.cytavel.mapbundle

import android.content.Context
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.observer.model.AppState
import kotlinx.coroutines.launch

/**
 * 后台页面是否在白名单中
 */
object BackgroundLocationManager {
    /**
     * Null until setContext is called; while it is null, returning to the foreground does not
     * start location.
     */
    private var appContext: Context? = null

    /**
     * Used only when the configured list is empty; a non-empty config replaces this list rather
     * than adding to it.
     */
    private val defaultWhiteList = arrayListOf(
        "hitch_platform_driver", "homepage_scene",
        "ContextAware", "HeatMapActivity", "EcoOrderMapFragment", "VehicleUploadLocationService",
        "EcoOneKeyCallPoliceActivity"
    )
    private var whiteList: List<String> = ArrayList()
    private val activeBusinesses = ArrayList<String>()

    private val scope = CoroutineSupport()

    /**
     * Set to "1" when the background flag is false and back to "0" when it is true.
     */
    var sceneState = "0"

    init {
        val whiteListConfig = ConfigCenterManager.requireInstance().getModuleAccessor("Platform")
            .getString("background_location_whitelist", "") ?: ""
        if (whiteListConfig.isNotEmpty()) {
            // Entries are not trimmed, so "a, b" yields " b", which won't match "b".
            whiteList = whiteListConfig.split(",")
            LocationConsumeTimeUtil.logEvent("configInfo", whiteListConfig)
        }
        scope.launch {
            try {
                AppState.getInstance().backGroundState.observeForever {
                    Logger.log("backGroundState -> $it")
                    if (it) {
                        sceneState = "0"
                        if (activeBusinesses.isEmpty()) {
                            LocationManager.getInstance().stopLocation("BackgroundScene")
                        }
                    } else {
                        sceneState = "1"
                        LocationManager.getInstance().resetLocationTimer()
                        appContext?.run {
                            LocationManager.getInstance().startLocation(this, "BackgroundScene")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                e.printStackTrace()
                LocationConsumeTimeUtil.logEvent("exception", Unit.toString())
            }
        }
    }

    fun setContext(context: Context?) {
        appContext = context
    }

    /**
     * Background location is enabled only on the change from no active business to one, and a
     * business already in the list is not added a second time.
     */
    private fun addActiveBusiness(business: String) {
        if (activeBusinesses.isEmpty()) {
            LocationManager.getInstance().enableBackgroundLocation()
        }
        if (activeBusinesses.contains(business).not()) {
            activeBusinesses.add(business)
        }
    }

    /**
     * 进入对应的业务进行激活判断,是否在白名单里面
     */
    fun activateBusinessWhiteList(business: String) {
        LocationConsumeTimeUtil.logEvent("activateBusinessWhiteList", "$business")
        if (whiteList.isEmpty()) {
            if (defaultWhiteList.contains(business)) {
                addActiveBusiness(business)
                LocationConsumeTimeUtil.logEvent("activateBusinessWhiteList", "$business-0")
            }
            return
        }
        if (whiteList.contains(business)) {
            addActiveBusiness(business)
            LocationConsumeTimeUtil.logEvent("activateBusinessWhiteList", "$business-1")
        }
    }

    fun deactivateBusinessWhiteList(business: String) {
        LocationConsumeTimeUtil.logEvent("deactivateBusinessWhiteList", "$business")

        if (activeBusinesses.contains(business)) {
            activeBusinesses.remove(business)
            if (activeBusinesses.isEmpty()) {
                LocationManager.getInstance().disableBackgroundLocation()
            }
            LocationConsumeTimeUtil.logEvent("deactivateBusinessWhiteList", "$business-0")
        }
    }

    fun addBusinessWhiteList(business: String) {
        addActiveBusiness(business)
        LocationConsumeTimeUtil.logEvent("addBusinessWhiteList", "$business-1")
    }

    /**
     * Unlike deactivateBusinessWhiteList, this never disables background location, even when the
     * list becomes empty.
     */
    fun removeBusinessWhiteList(business: String) {
        LocationConsumeTimeUtil.logEvent("removeBusinessWhiteList", "$business")

        if (activeBusinesses.contains(business)) {
            activeBusinesses.remove(business)
        }
    }
}
