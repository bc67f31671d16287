package com.alnovel.business.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Decodes [data] at the largest power-of-two reduction that still covers [reqWidth] x [reqHeight];
 * null when the bytes are no image.
 */
fun decodeSampledBitmap(data: ByteArray, reqWidth: Int, reqHeight: Int): Bitmap? {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeByteArray(data, 0, data.size, options)
    var sample = 1
    while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
        sample *= 2
    }
    options.inJustDecodeBounds = false
    options.inSampleSize = sample
    return BitmapFactory.decodeByteArray(data, 0, data.size, options)
}
