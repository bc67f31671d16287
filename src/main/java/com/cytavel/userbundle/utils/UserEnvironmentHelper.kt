package com.cytavel.userbundle.utils

import com.cytavel.gateway.EnvironmentManger

/**
 * The environment the user pages run in: its name, and the path prefix H5 links put before
 * "latest" ("" on production, "<env>/" elsewhere).
 */
object UserEnvironmentHelper {

    @JvmStatic
    fun getEnvironment(): String = EnvironmentManger.getInstance().getEnvName()

    @JvmStatic
    fun getEnvPrefix(): String = getEnvironment().let { if (it == "pro") "" else "$it/" }
}
