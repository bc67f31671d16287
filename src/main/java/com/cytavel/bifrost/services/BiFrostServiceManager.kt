package com.cytavel.bifrost.services

import android.app.Activity
import com.cytavel.bifrost.bifrostmanager.BifrostManagerV2
import com.cytavel.bifrost.bifrostmanager.IBifrostManager
import com.cytavel.router.HelloRouter
import com.sankuai.waimai.router.service.ServiceLoader

/** Finds the H5 container, registered with the router as the one IBifrostManager (BifrostManagerV2, one instance). */
object BiFrostServiceManager {

    const val SERVICE_KEY = "/bifrost/manager"

    @Volatile
    var customUserAgent: String? = null

    /** On: H5 links are taken over by the AB whitelists; off: every link of the company's domains is. */
    @JvmStatic
    @Volatile
    var isOpenOnlineAbTest = false

    init {
        ServiceLoader.put(IBifrostManager::class.java, SERVICE_KEY, BifrostManagerV2::class.java, true)
    }

    @JvmStatic
    fun getBiFrostService(): IBifrostManager = HelloRouter.getService(IBifrostManager::class.java, SERVICE_KEY)

    /** Starts the container early from the home page, so the first H5 page opens fast. */
    @JvmStatic
    fun initKeepAlive(activity: Activity) {
        getBiFrostService().initMPaaS(activity.application)
    }
}
