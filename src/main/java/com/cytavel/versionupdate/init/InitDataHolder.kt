package com.cytavel.versionupdate.init

import android.content.Context
import com.cytavel.versionupdate.init.config.AppUpdateConfig
import com.cytavel.versionupdate.init.config.CustomUIConfig
import com.cytavel.versionupdate.init.config.DefaultUpdateUIConfig

/** The update module's settings, set once by init. */
object InitDataHolder {
    lateinit var appContext: Context
    var appConfig = AppUpdateConfig()
    @get:JvmName("uiConfig")
    var defaultUpdateUIConfig = DefaultUpdateUIConfig()
    var customUIConfig = CustomUIConfig()

    @JvmStatic
    fun init(context: Context, config: AppUpdateConfig = AppUpdateConfig()) {
        appContext = context.applicationContext
        appConfig = config
    }

    @JvmStatic
    fun getDefaultUpdateUIConfig(): DefaultUpdateUIConfig = defaultUpdateUIConfig
}
