/*
 * Helpers for the banner's coroutine and image code: a resume that does nothing once the
 * continuation is no longer active, and a Glide transformation that clips a bitmap to a rounded
 * rectangle with a radius for each corner. The transformation's disk cache key, equals and
 * hashCode are all derived from the four radii, so two instances with equal radii share cached
 * results.
 */
package com.cytavel.vehicle.ui.magicbanner.helper

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import kotlinx.coroutines.CancellableContinuation
import java.security.MessageDigest

/** Resumes only while the continuation still waits (a load callback may come after cancel, or twice). */
fun <T> CancellableContinuation<T>.resumeSafely(value: T, onCancellation: (Throwable) -> Unit) {
    // isActive is false after a first resume or a cancel, so a late or second callback is dropped
    // instead of reaching resume again.
    if (isActive) resume(value, onCancellation)
}

/** Rounds a picture's corners (px): one radius for all, or one each. */
class RoundCorner(
    private val leftTop: Int,
    private val rightTop: Int,
    private val leftBottom: Int,
    private val rightBottom: Int
) : BitmapTransformation() {

    constructor(radius: Int) : this(radius, radius, radius, radius)

    /**
     * Works at the source's own width and height and ignores outWidth and outHeight.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // Path takes x,y radius pairs clockwise from top-left, so a radius of 8 on leftTop alone
        // gives 8,8,0,0,0,0,0,0.
        val radii = floatArrayOf(
            leftTop.toFloat(), leftTop.toFloat(), rightTop.toFloat(), rightTop.toFloat(),
            rightBottom.toFloat(), rightBottom.toFloat(), leftBottom.toFloat(), leftBottom.toFloat()
        )
        val path = Path().apply { addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radii, Path.Direction.CW) }
        // The bitmap shader paints the source only inside the rounded path, so the clipped corners
        // are never drawn.
        Canvas(result).drawPath(path, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // All four radii go into the key, so RoundCorner(8) and RoundCorner(8,8,8,0) are cached
        // apart.
        messageDigest.update("RoundCorner($leftTop,$rightTop,$leftBottom,$rightBottom)".toByteArray())
    }

    override fun equals(other: Any?) = other is RoundCorner && other.leftTop == leftTop && other.rightTop == rightTop &&
        other.leftBottom == leftBottom && other.rightBottom == rightBottom

    /**
     * With a single radius of 1: ((1*31+1)*31+1)*31+1 = 30784.
     */
    override fun hashCode() = ((leftTop * 31 + rightTop) * 31 + leftBottom) * 31 + rightBottom
}
