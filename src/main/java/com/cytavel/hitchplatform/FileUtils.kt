/*
 * Writes a bitmap to the given path as a JPEG at quality 100. An IOException from opening or
 * writing the file is logged instead of thrown.
 */
package com.cytavel.hitchplatform

import android.graphics.Bitmap
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun saveBitmapToFile(bitmap: Bitmap, filePath: String) {
    val file = File(filePath)
    var fileOutputStream: FileOutputStream? = null
    try {
        fileOutputStream = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        fileOutputStream.flush()
    } catch (e: IOException) {
        Log.d("BitmapUtils", "IOException : ${e.message}")
    } finally {
        fileOutputStream?.close()
    }
}
