package com.cytavel.doraemonkitnoop

import android.app.Application

/**
 * The release ("no-op") variant of the in-app debug kit: it installs nothing and never overrides the environment.
 */
object HbDoraemonKitService {

    @JvmStatic
    fun install(application: Application) {
    }

    /** The environment the debug kit chose instead of [env], or null when it keeps [env]. */
    @JvmStatic
    fun getOverrideEnv(env: String?): String? = null
}
