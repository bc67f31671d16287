// Stand-in for China Mobile's one-click sign-in SDK (com.cmic.sso.sdk), not rebuilt: there is no carrier
// gateway here, so every request answers at once that the mobile data network cannot be used ("102103").
package com.cmic.sso.sdk.auth

import android.content.Context
import org.json.JSONObject

fun interface TokenListener {
    fun onGetTokenComplete(result: JSONObject)
}

class AuthnHelper private constructor() {
    fun loginAuth(appId: String?, appKey: String?, listener: TokenListener) = listener.onGetTokenComplete(noNetwork())

    fun getPhoneInfo(appId: String?, appKey: String?, listener: TokenListener) = listener.onGetTokenComplete(noNetwork())

    private fun noNetwork() = JSONObject().put("resultCode", "102103").put("desc", "no mobile data network")

    companion object {
        private val instance = AuthnHelper()

        @JvmStatic
        fun getInstance(context: Context): AuthnHelper = instance
    }
}
