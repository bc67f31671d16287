package com.cytavel.android.component.envrionment

import android.content.Context
import com.cytavel.networking.http.core.FetchProxy

/**
 * The app's environment for the modules that read it: the environment tag, and the context that the
 * gateway's settings (EnvironmentManger) are read with.
 */
object HLEnvironmentManagerModule {
    @Volatile
    var envTag: String = "pro"
        private set

    @JvmStatic
    fun init(context: Context) {
        FetchProxy.init(context)
    }

    @JvmStatic
    fun setEnvTag(tag: String) {
        envTag = tag
    }
}
