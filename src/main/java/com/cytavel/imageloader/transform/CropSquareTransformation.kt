/*
 * Centre crop through Glide's TransformationUtils; since it has no settings, all instances are
 * equal and share one cache key.
 */
package com.cytavel.imageloader.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops the centre square (side = the shorter edge) out of the image.
 */
class CropSquareTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The side comes from the bitmap, not from outWidth or outHeight; e.g. a 400 x 300 image
        // gives a 300 x 300 square.
        val size = minOf(toTransform.width, toTransform.height)
        return TransformationUtils.centerCrop(pool, toTransform, size, size)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    override fun equals(other: Any?) = other is CropSquareTransformation

    override fun hashCode() = ID.hashCode()

    private companion object {
        const val ID = "com.cytavel.imageloader.transform.CropSquareTransformation"
    }
}
