/*
 * A Glide transformation that blurs in two one-dimensional passes, rows into a scratch array and
 * then columns back into the first, and writes the result into a pool bitmap of the source size.
 * Equality, hash and cache key all include the radius, so Glide keeps blurs of different radii
 * apart.
 */
package com.cytavel.imageloader.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Box blur: every pixel becomes the mean of the pixels within radius, first along rows, then along
 * columns.
 */
class BlurTransformation(private val radius: Int) : BitmapTransformation() {

    /**
     * Works at the source size and ignores outWidth and outHeight.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = toTransform.width
        val h = toTransform.height
        val pixels = IntArray(w * h)
        val tmp = IntArray(w * h)
        toTransform.getPixels(pixels, 0, w, 0, 0, w, h)
        blurPass(pixels, tmp, w, h, true)
        blurPass(tmp, pixels, w, h, false)
        val result = pool.get(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, w, 0, 0, w, h)
        return result
    }

    private fun blurPass(src: IntArray, dst: IntArray, w: Int, h: Int, horizontal: Boolean) {
        val len = if (horizontal) w else h
        for (line in 0 until if (horizontal) h else w) {
            for (i in 0 until len) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                // The window is clipped at the edges, so edge pixels average fewer neighbours;
                // e.g. radius 2 at i = 0 averages k = 0..2, so n = 3.
                for (k in maxOf(0, i - radius)..minOf(len - 1, i + radius)) {
                    val p = src[if (horizontal) line * w + k else k * w + line]
                    // Each channel is summed on its own; ushr keeps alpha unsigned, and the
                    // integer division below truncates each mean.
                    a += p ushr 24; r += p shr 16 and 0xff; g += p shr 8 and 0xff; b += p and 0xff; n++
                }
                dst[if (horizontal) line * w + i else i * w + line] =
                    (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$radius".toByteArray())
    }

    override fun equals(other: Any?) = other is BlurTransformation && other.radius == radius

    override fun hashCode() = ID.hashCode() + radius

    private companion object {
        const val ID = "com.cytavel.imageloader.transform.BlurTransformation"
    }
}
