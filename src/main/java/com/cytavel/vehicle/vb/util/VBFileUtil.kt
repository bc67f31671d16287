/*
 * Helpers for file-system paths: creating directories and files when they are missing, choosing a
 * cache root, and deleting trees. They report failure through null or false instead of throwing.
 * The path-taking variants wrap the path in a File and delegate to the File-taking ones.
 */
package com.cytavel.vehicle.vb.util

import android.content.Context
import android.os.Environment

import java.io.File
import java.io.IOException

internal object VBFileUtil {

    fun getOrCreateDirectory(path: String): File? {
        val dir = File(path)
        if (dir.exists()) {
            // A path that exists as a plain file yields null rather than a directory.
            return if (dir.isDirectory) dir else null
        }
        return if (dir.mkdirs()) dir else null
    }

    fun getCacheDirectory(context: Context): String? {
        val externalCacheDir: File? = context.externalCacheDir
        // External cache is used only when storage is mounted and the context returns a directory;
        // otherwise it falls back to the internal cache.
        val cachePath = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() && externalCacheDir != null) {
            externalCacheDir.absolutePath
        } else if (context.getCacheDir() != null) {
            context.getCacheDir().getAbsolutePath()
        } else {
            return null
        }
        return cachePath
    }

    fun createFileIfAbsent(file: File): Boolean {
        // Any existing entry counts as present, including a directory. Creation errors are printed
        // and turned into false.
        if (!file.exists()) {
            try {
                return file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
        return true
    }

    fun ensureDirectory(dir: File): Boolean {
        return if (!dir.exists()) {
            dir.mkdirs()
        } else {
            dir.isDirectory
        }
    }

    fun createFileAt(path: String): Boolean {
        return createFileIfAbsent(File(path))
    }

    /**
     * A missing file counts as already deleted, so the result is true.
     */
    fun deleteRecursively(file: File): Boolean {
        return try {
            if (!file.exists()) {
                return true

            } else {
                if (file.isFile()) {
                    return file.delete()
                }
                if (file.isDirectory) {
                    val files: Array<out File>? = file.listFiles()
                    if (files != null && !files.isEmpty()) {
                        for (sf in files) {
                            // Children go first because a directory must be empty before it can be
                            // deleted. Their individual results are ignored.
                            deleteRecursively(sf)
                        }
                    }
                }
            }
            // The overall result is only whether this last delete succeeded.
            file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun ensureDirectoryAt(path: String): Boolean {
        return ensureDirectory(File(path))
    }

    fun deletePath(path: String?): Boolean {
        // A null or empty path means there is nothing to delete, so the result is true.
        if (path.isNullOrEmpty()) {
            return true
        }
        val target = File(path)
        return deleteRecursively(target)
    }
}
