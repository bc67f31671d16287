package com.cytavel.userbundle.environment

/**
 * The user module's environment as the host app sets it up ([init]): the long-connection server
 * and the H5 paths of the sign-in pages. Null until the host gives one.
 */
class UserComponent private constructor() {

    interface Environment {
        fun getTcpServer(): String?
        fun getTcpPort(): Int
        fun getH5Environment(): H5Environment?
    }

    interface H5Environment {
        /** The path segment of the account H5 pages ("" for the default). */
        fun getAppAuthPath(): String?
    }

    @Volatile
    private var environment: Environment? = null

    fun init(environment: Environment?) {
        this.environment = environment
    }

    fun getEnvironment(): Environment? = environment

    companion object {
        private val instance = UserComponent()

        @JvmStatic
        fun getInstance(): UserComponent = instance
    }
}
