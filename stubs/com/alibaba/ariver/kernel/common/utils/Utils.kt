// Stand-in for Ariver's small helpers (com.alibaba.ariver.kernel.common.utils), part of the mPaaS mini program
// engine no public registry serves: null-safe bundle reads and logcat logging.
package com.alibaba.ariver.kernel.common.utils

import android.os.Bundle
import android.util.Log

object BundleUtils {
    @JvmStatic
    fun getString(bundle: Bundle?, key: String): String? = bundle?.getString(key)
}

object RVLogger {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, e: Throwable) {
        Log.e(tag, e.message, e)
    }
}
