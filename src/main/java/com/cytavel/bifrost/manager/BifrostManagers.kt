package com.cytavel.bifrost.manager

import android.app.Activity
import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.cytavel.bifrost.annotation.BifrostService
import com.cytavel.bifrost.jsbridge.services.BaseBiFrostPlugin
import com.cytavel.bifrost.services.IBifrostTinyAppDelegate
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.cytavel.bifrost.services.ActivityResultCallback
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.bifrost.utils.BifrostSPUtils
import com.cytavel.bifrost.utils.BifrostUbtUtils
import com.cytavel.configcenterclient.ConfigCenterManager
import org.json.JSONArray

/** The container's JSAPI bridge: the @BifrostService plugins, found by name once the engine has started. */
class BifrostBridgeManager private constructor() {
    @Volatile
    var ready = false
        private set

    private val plugins = mutableMapOf<String, BaseBiFrostPlugin>()

    /** The program's plugins, by class name (the annotation processor's index). */
    private val pluginClasses = listOf(
        "com.cytavel.bifrost.jsbridge.businessApi.BiFrostPermissionAPI",
        "com.cytavel.facebundle.bridge.SecurityMpassBridgeImpl"
    )

    @Synchronized
    fun init() {
        pluginClasses.forEach { name ->
            try {
                val plugin = Class.forName(name).getDeclaredConstructor().newInstance() as BaseBiFrostPlugin
                val key = plugin.javaClass.getAnnotation(BifrostService::class.java)?.name ?: return@forEach
                plugins[key] = plugin
                plugin.onInitialized()
            } catch (e: ReflectiveOperationException) {
                // a plugin class the app lacks or cannot create is skipped
            }
        }
        ready = true
    }

    /** Runs a page's call; false when no plugin has the name. */
    fun call(activity: Activity, appId: String?, name: String, params: JSONObject, callback: (JSONObject) -> Unit): Boolean {
        val plugin = synchronized(this) { plugins[name] } ?: return false
        plugin.doAction(activity, appId, params, callback, object : IBifrostTinyAppDelegate {
            override fun getActivity(): Activity = activity
            override fun getAppId(): String? = appId
        })
        return true
    }

    companion object {
        private val instance = BifrostBridgeManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * Links served by an offline package: the Platform config "bifrost_offline_apps" lists {url, appId}; a link that
 * starts with a listed url opens that package's app with the link as its url.
 */
object BifrostOfflineInterceptManager {
    private const val CONFIG_KEY = "bifrost_offline_apps"

    fun interceptUrl(context: Context, url: String, requestCode: Int?, callback: ActivityResultCallback?, params: Bundle?): Boolean {
        if (!url.startsWith("http")) return false
        val appId = offlineAppId(url) ?: return false
        val options = params ?: Bundle()
        options.putString("url", url)
        BiFrostServiceManager.getBiFrostService().startHelloH5App(context, appId, options, requestCode, callback)
        return true
    }

    private fun offlineAppId(url: String): String? {
        val config = try {
            ConfigCenterManager.requireInstance().getModuleAccessor("Platform")?.getString(CONFIG_KEY, "")
        } catch (e: Exception) {
            null
        }
        if (config.isNullOrEmpty()) return null
        return try {
            val apps = JSONArray(config)
            (0 until apps.length()).mapNotNull { apps.optJSONObject(it) }
                .firstOrNull { it.optString("url").isNotEmpty() && url.startsWith(it.optString("url")) }
                ?.optString("appId")?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }
}

/** Warms the apps the user is likely to open: the ids saved under "bifrost_preload_ids". */
object BifrostPreloadManager {
    val preloadedH5Apps = mutableSetOf<String>()
    val preloadedTinyApps = mutableSetOf<String>()

    fun preloadABTest(application: Application) {
        val ids = BifrostSPUtils.getSP(application).getStringSet("bifrost_preload_ids", null)
        if (ids.isNullOrEmpty()) return
        BifrostUbtUtils.preloadListUbt(ids.joinToString(","))
        PreloadByAIListCallback(ids).invoke(null)
    }

    fun preloadH5App(appIds: Map<String, String>) {
        preloadedH5Apps.addAll(appIds.keys)
    }

    fun preloadTinyApp(appIds: Map<String, String>) {
        preloadedTinyApps.addAll(appIds.keys)
    }
}

/** Container config pushed over the sync channel; listening starts once the framework is up. */
object BifrostSyncManager {
    @Volatile
    var registered = false
        private set

    fun register() {
        registered = true
    }
}
