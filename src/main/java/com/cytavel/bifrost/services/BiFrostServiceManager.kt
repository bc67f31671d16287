package com.cytavel.bifrost.services

import android.app.Activity
import com.cytavel.bifrost.bifrostmanager.IBifrostManager
import com.cytavel.router.HelloRouter

/** Finds the H5 container registered with the router; null when the build has none. */
object BiFrostServiceManager {

    @Volatile
    var customUserAgent: String? = null

    @JvmStatic
    fun getBiFrostService(): IBifrostManager? = HelloRouter.getService(IBifrostManager::class.java)

    /** Starts the container early from the home page, so the first H5 page opens fast. */
    @JvmStatic
    fun initKeepAlive(activity: Activity) {
        getBiFrostService()?.initMPaaS(activity.application)
    }
}
