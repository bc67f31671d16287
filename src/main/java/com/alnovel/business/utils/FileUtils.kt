/*
 * Builds a shareable Uri for a file, creates a directory or an empty file under a parent, and
 * writes a Bitmap to a path as JPEG. Most failures come back as null or a log line.
 */
package com.alnovel.business.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cytavel.publicbundle.logger.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun getUriFromFile(context: Context, file: File): Uri? {
    var uri: Uri? = null
    try {
        // From API 24 a FileProvider content Uri is used. Any exception leaves the result null.
        uri = if (Build.VERSION.SDK_INT >= 24) {
            getFileProviderUri(context, file)
        } else {
            Uri.fromFile(file)
        }
    } catch (ignored: Exception) {
    }

    return uri
}

fun getOrCreateDirectory(baseDir: File, name: String): File? {
    val dir = File(baseDir, name)
    if (dir.exists()) {
        // An existing non-directory yields null.
        return if (dir.isDirectory) dir else null
    }
    val created = dir.mkdir()
    return if (created) dir else null
}

fun getFileProviderUri(context: Context, file: File): Uri {
    return FileProvider.getUriForFile(context, context.applicationInfo.packageName + ".provider", file)
}

@Throws(IOException::class)
fun createFileInDirectory(dir: File, name: String): File? {
    val file = File(dir, name)
    if (!dir.exists() && !dir.mkdirs()) {
        return null
    } else {
        // createNewFile returns false if the file already exists, giving null.
        if (!file.createNewFile()) {
            return null
        }
    }
    return file
}

fun saveBitmapAsJpeg(bitmap: Bitmap, filePath: String) {
    val file = File(filePath)
    var fileOutputStream: FileOutputStream? = null
    try {
        fileOutputStream = FileOutputStream(file)
        // 100 is the highest JPEG quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        fileOutputStream.flush()
    } catch (e: IOException) {
        Logger.info("BitmapUtils", "IOException : " + e.message)
    } finally {
        fileOutputStream?.close()
    }
}
