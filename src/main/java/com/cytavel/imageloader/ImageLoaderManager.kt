/*
 * Wraps Glide behind static helpers, most of which build their request from an
 * ImageRequestStrategy. Those helpers pick the source the same way: imageUrl when it is non-empty,
 * otherwise imageRes. They then set the cache-only flag from diskCacheEnabled, add placeholder and
 * error images, and all but loadImageToView apply the strategy's request options. The synchronous
 * helpers (loadBitmap, loadGif, loadDrawable, getCachedFile, downloadFile) block on submit().get()
 * and turn any exception into null. The view helpers start asynchronous loads and deliver results
 * to a view target. pauseRequests and resumeRequests pause and restart the Glide requests for a
 * given context.
 */
package com.cytavel.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.cytavel.imageloader.target.HelloViewTarget
import java.io.File
import kotlin.jvm.functions.Function0

/**
 * 图片加载管理器
 */
class ImageLoaderManager {

    companion object {
        /**
         * 暂停所有图片加载请求
         */
        @JvmStatic
        fun pauseRequests(context: Context) {
            // Stops Glide from running requests for the manager Glide.with(context) returns until
            // resumeRequests is called; any exception is printed and ignored.
            try {
                Glide.with(context).pauseRequests()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 恢复图片加载请求
         */
        @JvmStatic
        fun resumeRequests(context: Context) {
            // Restarts requests paused through pauseRequests; failures are printed and ignored.
            try {
                Glide.with(context).resumeRequests()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 同步加载Bitmap
         *
         * @param strategy 图片请求策略
         * @return Bitmap对象，加载失败返回null
         */
        fun loadBitmap(strategy: ImageRequestStrategy, context: Context): Bitmap? {
            // Blocks the calling thread on submit().get() until Glide produces the Bitmap, so call
            // it off the main thread. When diskCacheEnabled is true the load is limited to cache,
            // so an uncached image fails and returns null, as does any other failure.
            return try {
                val url = strategy.imageUrl
                // TextUtils.isEmpty treats null and "" alike, so either value of imageUrl selects
                // imageRes.
                val requestBuilder = if (!TextUtils.isEmpty(url)) {
                    // 使用URL加载
                    Glide.with(context)
                        .asBitmap()
                        .load(url)
                } else {
                    // 使用资源ID加载
                    Glide.with(context)
                        .asBitmap()
                        .load(strategy.imageRes)
                }

                // 应用请求策略配置
                requestBuilder.apply(strategy.toRequestOptions())

                // 是否只从缓存加载
                requestBuilder.onlyRetrieveFromCache(strategy.diskCacheEnabled)

                // 设置占位图
                if (strategy.placeholderRes != 0) {
                    // A placeholderRes of 0 means unset, so strategy.strategy?.placeholderDrawable is used
                    // instead. If both are absent, no placeholder is set.
                    requestBuilder.placeholder(strategy.placeholderRes)
                } else {
                    strategy.strategy?.placeholderDrawable?.let {
                        requestBuilder.placeholder(
                            it
                        )
                    }
                }

                // 设置错误图
                if (strategy.errorRes != 0) {
                    // A nonzero errorRes is the error image. Otherwise strategy.strategy?.errorDrawable
                    // is used, and if both are absent no error image is set.
                    requestBuilder.error(strategy.errorRes)
                } else {
                    strategy.strategy?.errorDrawable?.let {
                        requestBuilder.error(
                            it
                        )
                    }
                }

                // 同步获取Bitmap
                val futureTarget = requestBuilder.submit()
                // get() waits with no timeout, and a failed load surfaces as an exception caught
                // below.
                futureTarget.get() as Bitmap
            } catch (e: Exception) {
                // Null tells the caller the bitmap is unavailable without saying why; the
                // exception is not logged.
                null
            }
        }

        /**
         * 获取缓存文件
         *
         * @param url 图片URL
         * @return 缓存文件，获取失败返回null
         */
        fun getCachedFile(url: String, context: Context): File? {
            // Returns the source file only if url is already in Glide's cache.
            // onlyRetrieveFromCache(true) makes a cache miss fail, which becomes null, and nothing
            // is fetched. It blocks like loadBitmap.
            return try {
                val futureTarget = Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .onlyRetrieveFromCache(true)
                    .submit()
                futureTarget.get() as File
            } catch (e: Exception) {
                null
            }
        }

        /**
         * 使用资源ID加载图片
         *
         * @param imageRes 图片资源ID
         * @param imageView 目标ImageView
         */
        fun loadImageById(imageRes: Int, imageView: ImageView) {
            // Wraps the resource id in a strategy via fromImageRes, so the load follows the same
            // path as loadImage.
            val strategy = ImageRequestStrategy.fromImageRes(imageRes)
            loadImage(strategy, imageView)
        }

        /**
         * 加载图片
         *
         * @param strategy 图片请求策略
         * @param imageView 目标ImageView
         */
        fun loadImage(strategy: ImageRequestStrategy, imageView: ImageView) {
            // Passes no callbacks, so no RequestListener is attached.
            loadImageWithCallbacks(strategy, imageView, null, null)
        }

        /**
         * 加载图片（带回调）
         *
         * @param strategy 图片请求策略
         * @param imageView 目标ImageView
         * @param onFailure 失败回调
         * @param onSuccess 成功回调
         */
        fun loadImageWithCallbacks(
            strategy: ImageRequestStrategy,
            imageView: ImageView,
            onFailure: Function0<Unit>?,
            onSuccess: Function0<Unit>?
        ) {
            // Starts an asynchronous load through Glide.with(imageView). Exceptions while building
            // the request are printed, while load failures reach onFailure instead.
            try {
                val url = strategy.imageUrl
                // Same source choice as loadBitmap but without asBitmap, so Glide decodes to a
                // Drawable, which matches the RequestListener<Drawable> below.
                val requestBuilder = if (!TextUtils.isEmpty(url)) {
                    // 使用URL加载
                    Glide.with(imageView)
                        .load(url)
                } else {
                    // 使用资源ID加载
                    Glide.with(imageView)
                        .load(strategy.imageRes)
                }

                // 应用请求策略配置
                requestBuilder.apply(strategy.toRequestOptions())

                // 是否只从缓存加载
                requestBuilder.onlyRetrieveFromCache(strategy.diskCacheEnabled)

                // 设置占位图
                if (strategy.placeholderRes != 0) {
                    requestBuilder.placeholder(strategy.placeholderRes)
                } else {
                    strategy.strategy?.placeholderDrawable?.let {
                        requestBuilder.placeholder(
                            it
                        )
                    }
                }

                // 设置错误图
                if (strategy.errorRes != 0) {
                    requestBuilder.error(strategy.errorRes)
                } else {
                    strategy.strategy?.errorDrawable?.let {
                        requestBuilder.error(
                            it
                        )
                    }
                }

                // 添加监听器
                if (onFailure != null || onSuccess != null) {
                    // Attached only when at least one callback is given; a single null callback is
                    // skipped by ?.invoke().
                    requestBuilder.listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            onSuccess?.invoke()
                            // Returning false lets Glide still hand the resource to the target, so
                            // the view updates and onSuccess runs alongside that rather than
                            // replacing it.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            onFailure?.invoke()
                            // Returning false keeps Glide's normal failure handling, so the target
                            // still receives its error drawable.
                            return false
                        }
                    })
                }

                // 加载到目标控件
                requestBuilder.into(HelloViewTarget(imageView, strategy.errorRes))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 使用图片key加载图片
         *
         * @param imageKey 图片key
         * @param imageView 目标ImageView
         */
        fun loadImageByKey(imageKey: String?, imageView: ImageView) {
            // Builds the strategy from imageKey with fromUrl and reuses loadImage.
            val strategy = ImageRequestStrategy.fromUrl(imageKey)
            loadImage(strategy, imageView)
        }

        /**
         * 加载图片到任意View
         *
         * @param imageKey 图片key
         * @param view 目标View
         */
        fun loadImageToView(imageKey: String?, view: View) {
            val strategy = ImageRequestStrategy.fromUrl(imageKey)
            val url = strategy.imageUrl

            // 将加载结果设置为View的背景
            val viewTarget = object : CustomViewTarget<View, Drawable>(view) {
                // The error drawable becomes the background, or the background is removed when it
                // is null.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    view.background = errorDrawable
                }

                // Runs when Glide clears this request. Resetting the background to the placeholder
                // stops the view from holding the cleared resource.
                override fun onResourceCleared(placeholder: Drawable?) {
                    view.background = placeholder
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    view.background = resource
                }
            }

            // Unlike the other loaders, strategy.toRequestOptions() is not applied here and there
            // is no try/catch, so exceptions while building the request reach the caller.
            val requestBuilder = if (!TextUtils.isEmpty(url)) {
                Glide.with(view)
                    .load(url)
            } else {
                Glide.with(view)
                    .load(strategy.imageRes)
            }

            // 是否只从缓存加载
            requestBuilder.onlyRetrieveFromCache(strategy.diskCacheEnabled)

            // 设置占位图
            if (strategy.placeholderRes != 0) {
                requestBuilder.placeholder(strategy.placeholderRes)
            } else {
                strategy.strategy?.placeholderDrawable?.let {
                    requestBuilder.placeholder(
                        it
                    )
                }
            }

            // 设置错误图
            if (strategy.errorRes != 0) {
                requestBuilder.error(strategy.errorRes)
            } else {
                strategy.strategy?.errorDrawable?.let {
                    requestBuilder.error(
                        it
                    )
                }
            }

            requestBuilder.into(viewTarget)
        }

        /**
         * 加载GIF图片
         *
         * @param strategy 图片请求策略
         * @return GifDrawable对象，加载失败返回null
         */
        fun loadGif(strategy: ImageRequestStrategy, context: Context): GifDrawable? {
            // Same blocking flow as loadBitmap, but decoded through asGif; any failure returns
            // null.
            return try {
                val url = strategy.imageUrl
                val requestBuilder = if (!TextUtils.isEmpty(url)) {
                    // 使用URL加载
                    Glide.with(context)
                        .asGif()
                        .load(url)
                } else {
                    // 使用资源ID加载
                    Glide.with(context)
                        .asGif()
                        .load(strategy.imageRes)
                }

                // 应用请求策略配置
                requestBuilder.apply(strategy.toRequestOptions())

                // 是否只从缓存加载
                requestBuilder.onlyRetrieveFromCache(strategy.diskCacheEnabled)

                // 设置占位图
                if (strategy.placeholderRes != 0) {
                    requestBuilder.placeholder(strategy.placeholderRes)
                } else {
                    strategy.strategy?.placeholderDrawable?.let {
                        requestBuilder.placeholder(
                            it
                        )
                    }
                }

                // 设置错误图
                if (strategy.errorRes != 0) {
                    requestBuilder.error(strategy.errorRes)
                } else {
                    strategy.strategy?.errorDrawable?.let {
                        requestBuilder.error(
                            it
                        )
                    }
                }

                // 同步获取GifDrawable
                val futureTarget = requestBuilder.submit()
                futureTarget.get() as GifDrawable
            } catch (e: Exception) {
                null
            }
        }

        /**
         * 下载文件
         *
         * @param url 文件URL
         * @return 下载的文件，下载失败返回null
         */
        fun downloadFile(url: String, context: Context): File? {
            // Unlike getCachedFile, no cache-only flag is set, so Glide may fetch url from its
            // source before returning the file. It blocks and returns null on any failure.
            return try {
                val futureTarget = Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .submit()
                futureTarget.get()
            } catch (e: Exception) {
                null
            }
        }

        /**
         * 加载Drawable
         *
         * @param strategy 图片请求策略
         * @return Drawable对象，加载失败返回null
         */
        fun loadDrawable(strategy: ImageRequestStrategy, context: Context): Drawable? {
            // Glide's default decoding yields a Drawable; otherwise this follows loadBitmap,
            // blocking and returning null on failure.
            return try {
                val url = strategy.imageUrl
                val requestBuilder = if (!TextUtils.isEmpty(url)) {
                    // 使用URL加载
                    Glide.with(context)
                        .load(url)
                } else {
                    // 使用资源ID加载
                    Glide.with(context)
                        .load(strategy.imageRes)
                }

                // 应用请求策略配置
                requestBuilder.apply(strategy.toRequestOptions())

                // 是否只从缓存加载
                requestBuilder.onlyRetrieveFromCache(strategy.diskCacheEnabled)

                // 设置占位图
                if (strategy.placeholderRes != 0) {
                    requestBuilder.placeholder(strategy.placeholderRes)
                } else {
                    strategy.strategy?.placeholderDrawable?.let {
                        requestBuilder.placeholder(
                            it
                        )
                    }
                }

                // 设置错误图
                if (strategy.errorRes != 0) {
                    requestBuilder.error(strategy.errorRes)
                } else {
                    strategy.strategy?.errorDrawable?.let {
                        requestBuilder.error(
                            it
                        )
                    }
                }

                // 同步获取Drawable
                val futureTarget = requestBuilder.submit()
                futureTarget.get() as Drawable
            } catch (e: Exception) {
                null
            }
        }

    }

}
