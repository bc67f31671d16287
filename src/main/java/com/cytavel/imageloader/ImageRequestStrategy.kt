/*
 * Turns an image source, either a URL or a resource id, plus an ImageStrategy into Glide
 * RequestOptions. Builder2 carries the source and the strategy, and the constructor copies the
 * strategy's cache, placeholder, error, scale, corner, blur and loop settings into fields while
 * keeping the strategy itself for size overrides. The deprecated Builder gathers the same settings
 * as loose fields, turns them into an ImageStrategy and then goes through Builder2. Callers may
 * queue extra bitmap transformations with addTransformation before calling toRequestOptions, which
 * chains scale, corners, blur and then the queued transformations.
 */
package com.cytavel.imageloader

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cytavel.imageloader.constant.Config
import com.cytavel.imageloader.transform.BlurTransformation
import com.cytavel.imageloader.transform.CropSquareTransformation

/**
 * The constructor is private, so instances come only from the companion factories or from the two
 * builders.
 */
class ImageRequestStrategy private constructor(builder: Builder2) {

    companion object {
        @JvmStatic
        fun fromImageRes(imageRes: Int): ImageRequestStrategy {
            return Builder2(imageRes).build()
        }

        @JvmStatic
        fun fromUrl(imageUrl: String?): ImageRequestStrategy {
            return Builder2(imageUrl).build()
        }

        @JvmStatic
        fun fromUrlWithDefaults(imageUrl: String?): ImageRequestStrategy {
            // Uses a fresh ImageStrategy built with format false instead of
            // ImageStrategy.defaultStrategy(), which the other two factories use.
            return Builder2(imageUrl).withImageStrategy(ImageStrategy.Builder().withFormat(false).build()).build()
        }
    }

    val imageUrl: String?
    val imageRes: Int
    val memoryCacheEnabled: Boolean
    val diskCacheEnabled: Boolean
    val placeholderRes: Int
    private val cornersRadius: Int
    val scale: Config.SCALE
    val errorRes: Int
    private val blurRadius: Int
    val loopCount: Int
    /**
     * Mutable, and toRequestOptions reads its width and height at call time, so a reassigned
     * strategy changes the size override and null skips it.
     */
    var strategy: ImageStrategy?
    private val transformations = mutableListOf<Transformation<Bitmap>>()

    /**
     * Everything except strategy is copied out of the builder's strategy once, at construction.
     */
    init {
        this.imageUrl = builder.imageUrl
        this.imageRes = builder.imageRes
        this.memoryCacheEnabled = builder.imageStrategy.memoryCacheEnabled
        this.diskCacheEnabled = builder.imageStrategy.diskCacheEnabled
        this.placeholderRes = builder.imageStrategy.placeholderRes
        this.cornersRadius = builder.imageStrategy.cornersRadius
        this.scale = builder.imageStrategy.scale
        this.errorRes = builder.imageStrategy.errorRes
        this.blurRadius = builder.imageStrategy.blurRadius
        this.loopCount = builder.imageStrategy.loopCount
        this.strategy = builder.imageStrategy
    }

    fun addTransformation(transform: Transformation<Bitmap>) {
        transformations.add(transform)
    }

    fun toRequestOptions(): RequestOptions {
        var requestOptions: RequestOptions = RequestOptions()

        // Picks the scale step first, because the blur and queued-transformation steps below read
        // back whatever this branch stored for Bitmap.
        if (scale === Config.SCALE.FIT_CENTER) {
            if (cornersRadius > 0) {
                // Glide applies several transformations in argument order, so with cornersRadius 8
                // the image is fitted first and the fitted result gets 8 px rounded corners.
                requestOptions = requestOptions.transform(FitCenter(), RoundedCorners(cornersRadius))
            } else {
                requestOptions = RequestOptions.fitCenterTransform()
            }
        } else if (scale === Config.SCALE.CENTER_CROP) {
            if (cornersRadius > 0) {
                requestOptions.transform(CenterCrop(), RoundedCorners(cornersRadius))
            } else {
                requestOptions = RequestOptions.centerCropTransform()
            }
        } else if (scale === Config.SCALE.CIRCLE_CORP) {
            // Circle crop ignores cornersRadius.
            requestOptions = RequestOptions.bitmapTransform(CircleCrop())
        } else if (scale === Config.SCALE.SQUARE_CROP) {
            if (cornersRadius > 0) {
                requestOptions.transform(CropSquareTransformation(), RoundedCorners(cornersRadius))
            } else {
                requestOptions = requestOptions.transform(CropSquareTransformation())
            }
        }

        if (blurRadius > 0) {
            // Blurs after the scale and corner transformation set above instead of replacing it.
            @Suppress("UNCHECKED_CAST")
            val scaled = requestOptions.transformations[Bitmap::class.java] as Transformation<Bitmap>
            requestOptions = requestOptions.transform(scaled, BlurTransformation(blurRadius))
        }
        // Both dimensions must be positive, so width 200 with height 0 leaves the loaded size
        // unchanged.
        strategy?.let { if (it.width > 0 && it.height > 0) requestOptions = requestOptions.override(it.width, it.height) }
        transformations.forEach { transformation ->
            // Applied after the transformations set above, as blur is.
            @Suppress("UNCHECKED_CAST")
            val current = requestOptions.transformations[Bitmap::class.java] as Transformation<Bitmap>
            // Each pass wraps the combination built so far, so the list order is the application
            // order.
            requestOptions = requestOptions.transform(current, transformation)
        }
        return requestOptions
    }

    @Deprecated("设计有点问题 建议使用builder2")
    data class Builder(
        val imageUrl: String? = null,
        var format: Boolean = false,
        var isCacheOnly: Boolean = false,
        var placeholder: Int = 0,
        val imageRes: Int = 0,
        var errorRes: Int = 0,
        var cornersRadius: Int = 0,
        var scale: Config.SCALE = Config.SCALE.CENTER_CROP,
        var blurRadius: Int = 0,
        var loopCount: Int = -1
    ) {

        constructor(imageRes: Int) : this(null, imageRes = imageRes)
        constructor(imageUrl: String?) : this(imageUrl, imageRes = 0)

        fun withScale(scale: Config.SCALE): Builder {
            this.scale = scale
            return this
        }

        fun withFormat(format: Boolean): Builder {
            this.format = format
            return this
        }

        fun withCacheOnly(isCacheOnly: Boolean): Builder {
            this.isCacheOnly = isCacheOnly
            return this
        }

        fun withBlurRadius(blurRadius: Int): Builder {
            this.blurRadius = blurRadius
            return this
        }

        fun withCornersRadius(cornersRadius: Int): Builder {
            this.cornersRadius = cornersRadius
            return this
        }

        fun withPlaceholder(placeholder: Int): Builder {
            this.placeholder = placeholder
            return this
        }

        fun withLoopCount(loopCount: Int): Builder {
            this.loopCount = loopCount
            return this
        }

        fun withErrorRes(errorRes: Int): Builder {
            this.errorRes = errorRes
            return this
        }

        /**
         * blurRadius is forwarded only when it is positive. Every other field is passed on as it
         * stands.
         */
        fun build(): ImageRequestStrategy {
            val builder = ImageStrategy.Builder()
            if (blurRadius > 0) {
                builder.withBlurRadius(blurRadius)
            }
            builder.withCacheOnly(isCacheOnly)
            builder.withCornersRadius(cornersRadius)
            builder.withErrorRes(errorRes)
            builder.withPlaceholder(placeholder)
            builder.withFormat(format)
            builder.withLoopCount(loopCount)
            builder.withScale(scale)
            val strategy = builder.build()

            // Passes both the URL and the resource id, so whichever one was set in this Builder
            // reaches the request.
            val strategy2 = Builder2(imageUrl, imageRes).withImageStrategy(strategy)
            return ImageRequestStrategy(strategy2)
        }
    }

    data class Builder2(
        val imageUrl: String? = null,
        val imageRes: Int = 0,
        var imageStrategy: ImageStrategy = ImageStrategy.defaultStrategy()
    ) {
        /**
         * The secondary constructors each set one source and leave the other at null or 0.
         */
        constructor(imageUrl: String?, imageStrategy: ImageStrategy) : this(imageUrl, 0, imageStrategy)

        constructor(imageRes: Int, imageStrategy: ImageStrategy) : this(null, imageRes, imageStrategy)

        constructor(imageUrl: String?) : this(imageUrl, ImageStrategy.defaultStrategy())

        constructor(imageRes: Int) : this(null, imageRes, ImageStrategy.defaultStrategy())

        fun withImageStrategy(imageStrategy: ImageStrategy): Builder2 {
            this.imageStrategy = imageStrategy
            return this
        }

        /**
         * The constructor reads this builder right away, so a later withImageStrategy call does
         * not change an instance that was already built.
         */
        fun build(): ImageRequestStrategy {
            return ImageRequestStrategy(this)
        }
    }
}
