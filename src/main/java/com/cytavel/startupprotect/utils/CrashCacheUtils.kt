package com.cytavel.startupprotect.utils

import android.content.Context
import java.io.File

/** Crash logs kept on the device for the safe-mode screen: one file per crash, the newest [MAX_FILES]. */
object CrashCacheUtils {
    private const val DIR = "startup_protect_crash"
    private const val MAX_FILES = 20

    @JvmStatic
    fun getCrashDir(context: Context): File = File(context.filesDir, DIR).apply { mkdirs() }

    /** The folder the crash explorer lists. */
    @JvmStatic
    fun getCrashExplorerDir(context: Context): File = getCrashDir(context)

    @JvmStatic
    fun save(log: String, dir: File) {
        dir.mkdirs()
        File(dir, "crash_${System.currentTimeMillis()}.log").writeText(log)
        dir.listFiles()?.sortedByDescending { it.lastModified() }?.drop(MAX_FILES)?.forEach { it.delete() }
    }
}

/** A remote config value that can be used: present and not empty. */
fun String?.isValidValue(): Boolean = !isNullOrEmpty()
