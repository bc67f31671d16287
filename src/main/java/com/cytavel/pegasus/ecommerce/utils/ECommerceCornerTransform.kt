/*
 * Draws a loaded bitmap into a same-sized bitmap from Glide's pool through a bitmap shader,
 * filling only a rounded rectangle, so everything outside it stays transparent. The disk cache
 * key, equals and hashCode all use radius, margin and corner type, so Glide reuses a result only
 * when all three match.
 */
package com.cytavel.pegasus.ecommerce.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Rounds the [cornerType] corners of a loaded image by [radius] px, inset by [margin] px. */
class ECommerceCornerTransform(private val radius: Int, private val margin: Int, private val cornerType: CornerType) :
    BitmapTransformation() {

    enum class CornerType { ALL, TOP }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // Needed because the area outside the rounded shape is left unpainted and must show as
        // transparent.
        bitmap.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // With margin 10 on a 200x100 image the shape spans 10..190 by 10..90, leaving a 10 px
        // transparent band on every side.
        val rect = RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(), (height - margin).toFloat())
        val r = radius.toFloat()
        val radii = when (cornerType) {
            // The eight values are x and y radius pairs, clockwise from top-left; TOP zeroes the
            // bottom-right and bottom-left pairs, so only the upper corners curve.
            CornerType.ALL -> floatArrayOf(r, r, r, r, r, r, r, r)
            CornerType.TOP -> floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
        }
        Canvas(bitmap).drawPath(Path().apply { addRoundRect(rect, radii, Path.Direction.CW) }, paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("ECommerceCornerTransform($radius,$margin,$cornerType)".toByteArray())
    }

    override fun equals(other: Any?) = other is ECommerceCornerTransform &&
        other.radius == radius && other.margin == margin && other.cornerType == cornerType

    override fun hashCode() = (radius * 31 + margin) * 31 + cornerType.hashCode()
}
