package com.cytavel.advertbundle.utils

import android.app.Application
import android.content.Context

/** Keeps the advert bundle's stored data (the splash guide list) in its own preferences. */
object AdUtil {
    private const val SP_NAME = "advert_sp"
    private const val KEY_GUIDE_INFO = "guide_info"

    var application: Application? = null
        private set

    fun init(application: Application) {
        this.application = application
    }

    fun saveGuideInfo(context: Context, json: String?) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_GUIDE_INFO, json).apply()
    }
}
