// Stand-in for the carrier one-click sign-in SDK helper (com.cytavel.mobtechauth), not rebuilt:
// no carrier SDK is present here, so no one-click platform is offered unless a test's own call
// names the SIM's carrier (simOperator CM, CU or CT).
package com.cytavel.mobtechauth.utils

import android.content.Context

object MobTechAuthUtil {
    /** The SIM's carrier: CM, CU or CT; null (the default) when no carrier SDK can serve it. */
    @JvmStatic
    @Volatile
    var simOperator: String? = null

    /** The carrier one-click platform type for this device's SIM, or null when none is available. */
    @JvmStatic
    fun getPlatformType(context: Context?): String? = simOperator

    /** The one-click SDK's platform name for the SIM's carrier (CMCC, CUCC, CTCC), or null. */
    @JvmStatic
    fun getQuickLoginPlatformSdkType(context: Context?): String? = when (simOperator) {
        "CM" -> "CMCC"
        "CU" -> "CUCC"
        "CT" -> "CTCC"
        else -> null
    }

    /** The carrier whose terms the one-click sign-in shows (as getQuickLoginPlatformSdkType). */
    @JvmStatic
    fun getQuickLoginPlatformOperatorType(context: Context?): String? = getQuickLoginPlatformSdkType(context)
}
