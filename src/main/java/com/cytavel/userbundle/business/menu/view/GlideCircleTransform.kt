/*
 * Glide transformation that circle-crops avatars through TransformationUtils and identifies itself
 * to Glide's caches by a fixed id string.
 */
package com.cytavel.userbundle.business.menu.view

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Crops an avatar to a circle. */
class GlideCircleTransform(context: Context?) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Putting the fixed ID into the disk cache key keeps circle-cropped results apart from
        // other transforms of the same source.
        messageDigest.update(ID.toByteArray())
    }

    /**
     * The transform has no parameters, so all instances are equal and share one hash, which
     * Glide's memory cache keys depend on.
     */
    override fun equals(other: Any?) = other is GlideCircleTransform

    override fun hashCode() = ID.hashCode()

    private companion object {
        const val ID = "com.cytavel.userbundle.business.menu.view.GlideCircleTransform"
    }
}
