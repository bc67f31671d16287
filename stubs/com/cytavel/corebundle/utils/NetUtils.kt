// Stand-in for the app's core bundle library (com.cytavel.corebundle), not in this tree: network state.
package com.cytavel.corebundle.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    /** Whether the device has a connected network. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun hasNetWork(context: Context?): Boolean = isNetworkAvailable(context)
}
