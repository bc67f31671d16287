package com.cytavel.allpay.utils

import android.content.Context

object SystemUtils {
    private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"

    /** Whether the Alipay app is installed. */
    @JvmStatic
    fun isAppInstalled(context: Context?): Boolean = isAliPayInstall(context)

    /** Whether the Alipay app is installed. */
    @JvmStatic
    fun isAlipayInstalled(context: Context?): Boolean = isAliPayInstall(context)

    /** Whether the Alipay app is installed. */
    @JvmStatic
    fun isAliPayInstall(context: Context?): Boolean = try {
        context?.packageManager?.getPackageInfo(ALIPAY_PACKAGE, 0) != null
    } catch (e: Exception) {
        false
    }
}
