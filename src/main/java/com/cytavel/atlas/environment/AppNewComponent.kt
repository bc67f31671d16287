package com.cytavel.atlas.environment

import com.cytavel.gateway.EnvironmentManger

/** The app's components by role; its environment is the gateway's (getEnvName/getEnvTag). */
class AppNewComponent private constructor() {

    fun getAppEnvironment(): EnvironmentManger = EnvironmentManger.getInstance()

    companion object {
        private val instance = AppNewComponent()

        @JvmStatic
        fun getInstance(): AppNewComponent = instance
    }
}
