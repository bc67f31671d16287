// Stand-in for the mPaaS MAS logger (com.mpaas.mas.adapter.api.MPLogger), which no public registry
// serves: lines go to logcat under the caller's tag.
package com.mpaas.mas.adapter.api

import android.util.Log

object MPLogger {
    @JvmStatic
    fun debug(tag: String?, msg: String?) {
        Log.d(tag ?: "MPLogger", msg ?: "null")
    }
}
