package com.cytavel.userbundle.business.medal.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore

/**
 * Saves a share picture into the phone's album (MediaStore images) and calls onSaved once it is
 * written. A null picture, or one the album refuses, saves nothing and does not call back.
 */
object MedalShareBitmapUtils {

    fun saveBitmapToAlbum(context: Context, bitmap: Bitmap?, onSaved: () -> Unit) {
        bitmap ?: return
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "share_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        val written = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
        if (written) onSaved()
    }
}
