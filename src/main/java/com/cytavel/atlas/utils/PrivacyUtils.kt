package com.cytavel.atlas.utils

import android.content.Context
import com.cytavel.deviceinfo.PrivacyMeta

/** Whether the user has agreed to the privacy policy; one flag, kept by [PrivacyMeta] for the app and the SDKs. */
object PrivacyUtils {

    @JvmStatic
    fun isPrivacyAgreed(context: Context): Boolean = PrivacyMeta.isPrivacyAgreed(context)

    @JvmStatic
    fun agreePrivacy(context: Context) = PrivacyMeta.agreePrivacy(context)
}
