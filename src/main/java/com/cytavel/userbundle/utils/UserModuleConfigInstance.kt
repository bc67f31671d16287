package com.cytavel.userbundle.utils

import com.cytavel.user.service.actions.model.UserModuleInitConfig

/** The user module's set-up from the host app; null until the host gives one. */
object UserModuleConfigInstance {
    @Volatile
    private var config: UserModuleInitConfig? = null

    @JvmStatic
    fun setConfig(config: UserModuleInitConfig?) {
        this.config = config
    }

    @JvmStatic
    fun getConfig(): UserModuleInitConfig? = config

    @JvmStatic
    fun get(): UserModuleInitConfig? = config
}
