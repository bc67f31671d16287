// Stand-in for the carrier one-click sign-in SDK helper (com.cytavel.mobtechauth), not rebuilt:
// no carrier SDK is present here, so no one-click platform is offered.
package com.cytavel.mobtechauth.utils

import android.content.Context

object MobTechAuthUtil {
    /** The carrier one-click platform type for this device's SIM, or null when none is available. */
    @JvmStatic
    fun getPlatformType(context: Context?): String? = null
}
