package com.cytavel.bifrost.bifrostmanager

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cytavel.bifrost.services.ActivityResultCallback
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.bifrost.services.IBifrostInitCallback

/** The H5 container: starts its engine and opens H5 pages and apps. */
interface IBifrostManager {
    fun initMPaaS(app: Application)

    fun addInitCallback(func: IBifrostInitCallback)

    fun isBifrostUrl(context: Context, url: String): Boolean

    fun startHelloH5Url(
        context: Context,
        url: String?,
        params: Bundle? = null,
        requestCode: Int? = null,
        callback: ActivityResultCallback? = null
    )

    /** Extra user-agent text for the container's pages. */
    fun setCustomUserAgent(userAgent: String) {
        BiFrostServiceManager.customUserAgent = userAgent
    }
}
