package com.cytavel.userbundle.utils

import android.app.Application
import android.content.Context
import com.cytavel.startup.TaskDispatcher

/** The application the user module was set up with (UserModule), else the one the app started with. */
object ApplicationInstance {
    @Volatile
    private var application: Application? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun getApplication(): Application = application ?: TaskDispatcher.getApplication()

    @JvmStatic
    fun getContext(): Context = getApplication()
}
