package com.cytavel.bifrost.bifrostmanager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cytavel.bifrost.services.ActivityResultCallback
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.bifrost.services.IBifrostInitCallback
import com.cytavel.bifrost.services.IBifrostWebViewDelegate

/** The H5 container: starts its engine and opens H5 pages and apps. */
interface IBifrostManager {
    fun initMPaaS(app: Application)

    /** needSync: start on the calling thread. */
    fun initMPaaS(app: Application, needSync: Boolean)

    fun addInitCallback(func: IBifrostInitCallback)

    /** Opens the url in the container when it is one of the container's, and says whether it was. */
    fun isBifrostUrl(context: Context, url: String): Boolean

    fun isBifrostUrl(context: Context, url: String, requestCode: Int?, callback: ActivityResultCallback?, params: Bundle?): Boolean

    fun startHelloH5App(context: Context, appId: String?, params: Bundle?, requestCode: Int?, callback: ActivityResultCallback?)

    fun startHelloH5Url(
        context: Context,
        url: String?,
        params: Bundle? = null,
        requestCode: Int? = null,
        callback: ActivityResultCallback? = null
    )

    /** Makes a page as a view for the caller's screen; the listener gets it once the container is ready. */
    fun openH5Async(
        activity: Activity,
        url: String?,
        appId: String?,
        params: Bundle?,
        h5PageReadyListener: ((IBifrostWebViewDelegate) -> Unit)?,
        h5PageErrorListener: ((Exception) -> Unit)?
    )

    fun bindMPLogger(isRelease: Boolean, bindId: String, context: Context)

    fun hasInit(): Boolean

    fun takeInitStatus(): Boolean

    fun takeLastActivity(): Activity?

    /** Extra user-agent text for the container's pages. */
    fun setCustomUserAgent(userAgent: String) {
        BiFrostServiceManager.customUserAgent = userAgent
    }
}
