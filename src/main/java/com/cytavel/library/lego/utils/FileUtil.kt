package com.cytavel.library.lego.utils

import android.content.Context
import java.io.File

/**
 * Lego's cache files live under the app's files dir.
 */
object FileUtil {
    fun dir(context: Context): File = File(context.filesDir, "lego")

    fun delete(file: File): Boolean = !file.exists() || file.delete()

    /** Makes the file's folder and the file; false when it cannot be written. */
    fun prepare(file: File): Boolean {
        val parent = file.parentFile
        if (parent != null && !parent.mkdirs() && !parent.isDirectory) return false
        return file.exists() || file.createNewFile()
    }
}
