package com.cytavel.hitch.environment

import com.cytavel.gateway.EnvironmentManger

/** The carpool module's view of the app: its environment tag ("pro" in release) is the gateway's. */
object HitchComponent {
    @JvmStatic
    fun getAppEnv(): String = EnvironmentManger.getInstance().getEnvName()
}
