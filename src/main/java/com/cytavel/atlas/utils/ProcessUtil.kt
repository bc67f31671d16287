package com.cytavel.atlas.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtil {

    /** The main process is the one named after the package; remote services run in ":name" processes. */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val name = am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        return name == null || name == context.packageName
    }
}
