package com.cytavel.atlas.utils

import android.content.Context

/** Whether the user has agreed to the privacy policy; until then no personal data is read or sent. */
object PrivacyUtils {

    private const val SP_NAME = "sp_privacy"
    private const val KEY_AGREED = "privacy_agreed"

    @JvmStatic
    fun isPrivacyAgreed(context: Context): Boolean =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)

    @JvmStatic
    fun agreePrivacy(context: Context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply()
    }
}
