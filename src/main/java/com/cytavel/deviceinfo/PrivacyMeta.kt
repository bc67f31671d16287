package com.cytavel.deviceinfo

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import com.cytavel.publicbundle.sp.SPHandle

/**
 * Whether the user agreed to the privacy policy, and device identifiers that may only be read
 * after that agreement.
 */
object PrivacyMeta {

    private const val SP_NAME = "sp_hello_bike_app"
    private const val KEY_PRIVACY_AGREED = "privacy_agreed"

    @JvmStatic
    fun isPrivacyAgreed(context: Context): Boolean =
        SPHandle.getInstance(context, SP_NAME).getBoolean(KEY_PRIVACY_AGREED, false)

    /** Records the user's agreement. */
    @JvmStatic
    fun agreePrivacy(context: Context) {
        SPHandle.getInstance(context, SP_NAME).putBoolean(KEY_PRIVACY_AGREED, true)
    }

    /**
     * The IMEI, or null before the agreement, without READ_PHONE_STATE, or where the system keeps
     * it from apps (Android 10 and later).
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getImei(context: Context): String? {
        if (!isPrivacyAgreed(context) ||
            context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        return try {
            tm.imei
        } catch (e: SecurityException) {
            null
        }
    }
}
