/*
 * Keeps the display settings of one image load, copied once from a Builder when build() runs, so
 * later builder calls never change a built strategy. Only the two drawables can still be set
 * afterwards. The factories below each start a fresh Builder.
 */
package com.cytavel.imageloader

import android.graphics.drawable.Drawable
import com.cytavel.imageloader.constant.Config

/**
 * How an image is shown: scale, corners, blur, placeholder and error images, cache use. Paired with
 * a URL or resource it makes an ImageRequestStrategy (load, url, resource, build(url)).
 */
class ImageStrategy private constructor(builder: Builder) {

    /**
     * Every factory here returns a Builder except defaultStrategy, which builds at once with all
     * defaults: centre crop, no corners, no blur, loop count -1 and size 0 x 0.
     */
    companion object {
        @JvmStatic
        fun defaultStrategy(): ImageStrategy = Builder().build()

        @JvmStatic
        fun placeholder(placeholderRes: Int): Builder = Builder().withPlaceholder(placeholderRes)

        @JvmStatic
        fun withPlaceholder(placeholderRes: Int): Builder = placeholder(placeholderRes)

        @JvmStatic
        fun create(placeholderRes: Int, errorRes: Int): Builder =
            Builder().withPlaceholder(placeholderRes).withErrorRes(errorRes)

        /** A builder whose images are decoded at width x height (0 = the view's size). */
        @JvmStatic
        fun size(width: Int, height: Int): Builder = Builder().withSize(width, height)
    }

    /**
     * Fixed at true; no builder method changes it.
     */
    val memoryCacheEnabled: Boolean = true

    /** True when the image may only come from the cache (withCacheOnly). */
    val diskCacheEnabled: Boolean = builder.cacheOnly
    val placeholderRes: Int = builder.placeholderRes
    val errorRes: Int = builder.errorRes
    val cornersRadius: Int = builder.cornersRadius
    val scale: Config.SCALE = builder.scale
    val blurRadius: Int = builder.blurRadius
    /**
     * Stays -1 unless withLoopCount sets it.
     */
    val loopCount: Int = builder.loopCount
    val format: Boolean = builder.format
    val width: Int = builder.width
    val height: Int = builder.height

    /** Used when placeholderRes / errorRes are 0. */
    var placeholderDrawable: Drawable? = null
    var errorDrawable: Drawable? = null

    /**
     * Collects the settings in internal fields that the strategy's constructor reads once. Every
     * with-method returns the same builder through apply, so calls chain, and a later call for the
     * same setting replaces the earlier value.
     */
    class Builder {
        internal var cacheOnly = false
        internal var placeholderRes = 0
        internal var errorRes = 0
        internal var cornersRadius = 0
        internal var scale = Config.SCALE.CENTER_CROP
        internal var blurRadius = 0
        internal var loopCount = -1
        internal var format = false
        internal var width = 0
        internal var height = 0

        fun withCacheOnly(cacheOnly: Boolean) = apply { this.cacheOnly = cacheOnly }
        fun withPlaceholder(placeholderRes: Int) = apply { this.placeholderRes = placeholderRes }
        fun withErrorRes(errorRes: Int) = apply { this.errorRes = errorRes }
        fun withCornersRadius(cornersRadius: Int) = apply { this.cornersRadius = cornersRadius }
        fun withScale(scale: Config.SCALE) = apply { this.scale = scale }
        fun withBlurRadius(blurRadius: Int) = apply { this.blurRadius = blurRadius }
        fun withLoopCount(loopCount: Int) = apply { this.loopCount = loopCount }
        fun withFormat(format: Boolean) = apply { this.format = format }
        /**
         * Sets both edges in one call, so a later withSize replaces both values.
         */
        fun withSize(width: Int, height: Int) = apply { this.width = width; this.height = height }

        /**
         * These aliases forward to the with-methods above and behave exactly like them.
         */
        fun scale(scale: Config.SCALE) = withScale(scale)
        fun scaleType(scale: Config.SCALE) = withScale(scale)
        fun placeholder(placeholderRes: Int) = withPlaceholder(placeholderRes)
        fun placeHolder(placeholderRes: Int) = withPlaceholder(placeholderRes)
        fun error(errorRes: Int) = withErrorRes(errorRes)
        fun errorHolder(errorRes: Int) = withErrorRes(errorRes)
        fun cornerRadius(radius: Int) = withCornersRadius(radius)
        fun radius(radius: Int) = withCornersRadius(radius)

        /**
         * Each call makes a new ImageStrategy, so one builder can yield several strategies that
         * differ only in the settings changed between calls.
         */
        fun build(): ImageStrategy = ImageStrategy(this)

        /**
         * Builds a strategy from the current settings and pairs it with the URL, which may be
         * null; load and url make the same call.
         */
        fun build(imageUrl: String?): ImageRequestStrategy = ImageRequestStrategy.Builder2(imageUrl, build()).build()
        fun load(imageUrl: String?): ImageRequestStrategy = build(imageUrl)
        fun url(imageUrl: String?): ImageRequestStrategy = build(imageUrl)
        /**
         * Pairs a fresh strategy with a resource id instead of a URL.
         */
        fun resource(imageRes: Int): ImageRequestStrategy = ImageRequestStrategy.Builder2(imageRes, build()).build()
    }
}
