package com.cytavel.userbundle

import android.app.Application
import android.os.Bundle
import com.cytavel.routerprotocol.service.IModule
import com.cytavel.userbundle.screenshot.callback.ScreenShotCallbacks
import com.cytavel.userbundle.utils.ApplicationInstance

/**
 * The user module's start-up (ConstrictModuleTask): keeps the application its pages and services use,
 * and offers help or advice after a screenshot (ScreenShotCallbacks, once per application).
 */
class UserModule : IModule {
    override fun initialize(app: Application, bundle: Bundle?) {
        ApplicationInstance.init(app)
        if (screenShotApp !== app) {
            screenShotApp = app
            app.registerActivityLifecycleCallbacks(ScreenShotCallbacks())
        }
    }

    companion object {
        private var screenShotApp: Application? = null
    }
}
