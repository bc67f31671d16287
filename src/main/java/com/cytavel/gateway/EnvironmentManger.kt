package com.cytavel.gateway

import android.content.Context
import com.cytavel.gateway.basic.environment.AbstractBaseH5Environment
import com.cytavel.gateway.basic.environment.AbstractBaseServerEnvironment
import com.cytavel.gateway.enviroment.getDefaultGatewayUrl
import com.cytavel.networking.http.core.FetchProxy

/**
 * The gateway's environment, read from settings: a system property "cytavel.<key>" wins over
 * the key in the "cytavel_gateway" SharedPreferences. Keys: "gateway.url" (the common gateway),
 * "gateway.url.<bizType or action prefix>" (one business's gateway), "gateway.env" (the
 * environment name, "pro" when unset), "gateway.h5" (the H5 host) and "oss.endpoint" (the object
 * storage endpoint, each OSS client's own host when unset).
 */
class EnvironmentManger private constructor() {

    fun getEnvName(): String = setting(KEY_ENV) ?: "pro"

    fun getEnvTag(): String = getEnvName()

    fun getEnvironment(): String = getEnvName()

    fun getCurrentEnv(): String = getEnvName()

    fun getServerEnvironment(bizType: String): AbstractBaseServerEnvironment = object : AbstractBaseServerEnvironment() {
        override fun getServerUrl(): String = setting("$KEY_GATEWAY_URL.$bizType") ?: getDefaultGatewayUrl(null)
    }

    fun getH5Environment(bizType: String): AbstractBaseH5Environment = object : AbstractBaseH5Environment() {
        override fun getH5Host(): String = setting("$KEY_H5.$bizType") ?: setting(KEY_H5) ?: DEFAULT_H5
    }

    /** The url set for the business an action names first ("taxi" for "taxi.driver.x"), or "". */
    fun getGatewayUrl(actionId: String): String = setting("$KEY_GATEWAY_URL.${actionId.substringBefore('.')}") ?: ""

    fun setting(key: String): String? =
        System.getProperty("cytavel.$key")?.takeIf { it.isNotBlank() }
            ?: FetchProxy.context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getString(key, null)?.takeIf { it.isNotBlank() }

    companion object {
        const val PREFS = "cytavel_gateway"
        const val KEY_GATEWAY_URL = "gateway.url"
        const val KEY_ENV = "gateway.env"
        const val KEY_H5 = "gateway.h5"
        const val KEY_OSS_ENDPOINT = "oss.endpoint"
        private const val DEFAULT_H5 = "https://m.app.example/"
        private val instance = EnvironmentManger()

        @JvmStatic
        fun getInstance(): EnvironmentManger = instance
    }
}
