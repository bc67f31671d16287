// Stand-in for the mPaaS MAS logger (com.mpaas.mas.adapter.api.MPLogger), which no public registry
// serves: lines go to logcat under the caller's tag; the bound user is kept, uploads go nowhere.
package com.mpaas.mas.adapter.api

import android.app.Application
import android.util.Log

object MPLogger {
    @Volatile
    var userId: String? = null
        private set

    @JvmStatic
    fun debug(tag: String?, msg: String?) {
        Log.d(tag ?: "MPLogger", msg ?: "null")
    }

    @JvmStatic
    fun setUserId(id: String?) {
        userId = id
    }

    @JvmStatic
    fun reportUserLogin(id: String?) {
        Log.d("MPLogger", "user login $id")
    }

    @JvmStatic
    fun uploadAll() {
    }
}

/** Stand-in for mPaaS MAS diagnosis: its sync channel has no server here. */
object MPDiagnose {
    @JvmStatic
    fun initSyncChannel(application: Application) {
    }
}
