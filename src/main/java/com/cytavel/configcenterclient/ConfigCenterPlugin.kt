/*
 * Holds a replaceable provider whose getInfo result, cast to String, serves as the user GUID; null
 * until a provider is set.
 */
package com.cytavel.configcenterclient

object ConfigCenterPlugin {

    fun getUserGuid(): String? {
        return infoProvider?.getInfo() as String?
    }

    @Volatile
    var infoProvider: InfoProvider? = null

    fun setUserGuidProvider(userGuidProvider: InfoProvider) {
        infoProvider = userGuidProvider
    }

    interface InfoProvider {
        fun getInfo(): Any?
    }

}
