package com.cytavel.cmccauth.utils

import android.content.Context
import android.telephony.TelephonyManager

/** The carrier of this device's SIM, by its MCC+MNC: "CM" China Mobile, "CU" China Unicom, "CT" China Telecom, else "". */
object CMCCAuthUtil {
    private val carriers = mapOf(
        "CM" to setOf("46000", "46002", "46004", "46007", "46008"),
        "CU" to setOf("46001", "46006", "46009"),
        "CT" to setOf("46003", "46005", "46011")
    )

    @JvmStatic
    fun getPlatformType(context: Context): String {
        val operator = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator ?: ""
        return carriers.entries.firstOrNull { operator in it.value }?.key ?: ""
    }

    /** The one-click SDK's platform name for the SIM's carrier: CMCC, CUCC or CTCC; null for another or no SIM. */
    @JvmStatic
    fun getQuickLoginPlatformType(context: Context): String? =
        mapOf("CM" to "CMCC", "CU" to "CUCC", "CT" to "CTCC")[getPlatformType(context)]
}
