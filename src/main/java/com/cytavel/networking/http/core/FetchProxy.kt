package com.cytavel.networking.http.core

import android.content.Context
import com.cytavel.networking.utils.VersionUtils
import retrofit2.Retrofit

/**
 * The gateway client's process-wide state: the application context and the values every request
 * carries. Sign-in stores its token and ticket in [config].
 */
class FetchProxy private constructor() {

    fun getContext(): Context? = context

    companion object {
        @JvmField
        val ins = FetchProxy()

        var context: Context? = null
            private set

        @JvmStatic
        val config = FetchConfig()

        @JvmStatic
        fun init(context: Context) {
            this.context = context.applicationContext ?: context
            if (config.version == null) config.version = VersionUtils.getVersionName(context)
        }

        @JvmStatic
        fun getRetrofit(provider: NetworkingProvider): Retrofit = Fetch.createRetrofit(provider)
    }
}

class FetchConfig {
    var systemCode: String? = null
    var sysTag: String? = null
    var version: String? = null
    var clientId: String? = null
    val authInfo = AuthInfo()
}

class AuthInfo {
    var token: String? = null
    var ticket: String? = null
}
