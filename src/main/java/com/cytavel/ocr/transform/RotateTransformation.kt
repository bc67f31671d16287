/*
 * Turns a loaded bitmap by a given angle for Glide. transform builds a rotated copy through a
 * matrix, while the disk cache key, equals and hashCode all combine the same two values, the class
 * id and the angle. Glide can therefore treat two instances with one angle as the same
 * transformation.
 */
package com.cytavel.ocr.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/** Rotates the loaded image clockwise by [degree]; each angle is its own cache entry. */
class RotateTransformation(context: Context, private val degree: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Whole turns such as 0, 360 or -720 leave a remainder of zero and return the source
        // unchanged; 90 leaves 90 and is rotated.
        if (degree % 360f == 0f) return toTransform
        val matrix = Matrix().apply { postRotate(degree) }
        // With a rotation matrix, createBitmap sizes the result to the rotated bounds, so 90
        // degrees turns a 200x100 image into a 100x200 one; true filters the pixels.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
        // The angle's four float bytes follow the id, so 90f and 180f give different keys.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(degree).array())
    }

    override fun equals(other: Any?) = other is RotateTransformation && other.degree == degree

    override fun hashCode() = ID.hashCode() * 31 + degree.hashCode()

    private companion object {
        const val ID = "com.cytavel.ocr.transform.RotateTransformation"
    }
}
