/*
 * Holds the app name, environment, location and user that CytaVelAbTest reads when it builds the
 * targeting values for each fetch; every getter returns null until its setter has run.
 */
package com.cytavel.abtest.core.config

/** The app's settings for CytaVelAbTest.init. */
class HelloABTestConfig {

    private var app: String? = null
    private var environment: String? = null
    /**
     * Used only when a request passes no location of its own.
     */
    private var location: ILocationInfo? = null
    /**
     * Its guid is used only when a request names no user.
     */
    private var user: IUserInfo? = null

    fun setAppName(appName: String) {
        app = appName
    }

    fun getAppName(): String? = app

    fun setEnv(env: String) {
        environment = env
    }

    fun getEnv(): String? = environment

    fun setLocationInfo(locationInfo: ILocationInfo) {
        location = locationInfo
    }

    fun getLocationInfo(): ILocationInfo? = location

    fun setUserInfo(userInfo: IUserInfo) {
        user = userInfo
    }

    fun getUserInfo(): IUserInfo? = user
}
