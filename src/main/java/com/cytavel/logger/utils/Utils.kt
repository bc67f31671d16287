/*
 * Reports whether the app was built debuggable, from its application flags.
 */
package com.cytavel.logger.utils

import android.content.Context
import android.content.pm.ApplicationInfo

object Utils {
    fun isDebuggable(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
