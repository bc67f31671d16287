package com.cytavel.eco

import android.app.Application

/**
 * The application the eco modules run in; EcoMiddleModule.initialize sets it.
 */
object EcoAppContext {
    @get:JvmName("application")
    var application: Application? = null

    fun getApplication(): Application? = application
}
