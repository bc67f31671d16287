// Stand-in for the third-party sign-in SDK wrapper's one-click platform (com.cytavel.thirdpartyauth),
// not rebuilt: no carrier SDK answers here, so the masked number and the sign-in token are refused;
// a test may register its own platform with HelloThirdPartyAuth.register.
package com.cytavel.thirdpartyauth.module.quicklogin

import android.content.Context
import com.cytavel.thirdpartyauth.listener.AuthListener

open class QuickLoginPlatform {
    /** The carrier's sign-in token for this device's number (CMCC: the token, else a JSON object). */
    open fun startAuth(context: Context, listener: AuthListener<String>) = listener.onFailed(NO_SDK, "")

    /** The masked number of this device's SIM. */
    open fun getPhoneInfo(context: Context, listener: AuthListener<String>) = listener.onFailed(NO_SDK, "")

    companion object {
        const val NO_SDK = "-1"
    }
}
