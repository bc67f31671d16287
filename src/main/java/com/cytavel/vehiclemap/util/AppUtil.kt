package com.cytavel.vehiclemap.util

import android.app.Application

/** Holds the application the map pages were started in. */
object AppUtil {
    lateinit var application: Application
        private set

    fun init(application: Application) {
        this.application = application
    }
}
