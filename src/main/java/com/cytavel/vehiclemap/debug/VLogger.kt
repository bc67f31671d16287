package com.cytavel.vehiclemap.debug

import android.util.Log

/** Debug log of the vehicle map components. */
object VLogger {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
