/*
 * Each public method builds an ImageStrategy from the image loader and hands it, with the target
 * ImageView, to ImageLoaderManager, but only when isContextValid accepts the context. Otherwise it
 * only logs under TAG and loads nothing. The requested size is used for both width and height, and
 * some variants add a placeholder or circle cropping before the source is set.
 */
package com.cytavel.advertbundle.utils.imageloader

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.constant.Config
import java.io.File

object ImageLoaderUtils {

    private val TAG = ImageLoaderUtils::class.java.name

    /**
     * A null context fails, and an Activity passes only while it is not destroyed. Any other plain
     * Context passes.
     */
    private fun isContextValid(context: Context?): Boolean {
        return when {
            context == null -> false
            context is Activity -> !context.isDestroyed
            context is Fragment -> {
                context.activity != null
            }
            else -> true
        }
    }

    /**
     * The file goes to the strategy as its path string from File.toString. A size of 0, the
     * default, is passed unchanged as both width and height.
     */
    fun loadFile(
        context: Context?,
        file: File,
        imageView: ImageView,
        size: Int = 0
    ) {
        if (isContextValid(context)) {
            val strategy = ImageStrategy.size(size, size).load(file.toString())
            ImageLoaderManager.loadImage(strategy, imageView)
        } else {
            // The same message is logged whether the context was null or a destroyed Activity.
            HiLogger.log(TAG, "Picture loading failed,context is null")
        }
    }

    /**
     * Works like loadUrl, except that placeholderRes is set on the strategy before load(url) is
     * called.
     */
    fun loadUrlWithPlaceholder(
        context: Context?,
        url: String,
        placeholderRes: Int,
        imageView: ImageView,
        size: Int = 0
    ) {
        if (isContextValid(context)) {
            val strategy = ImageStrategy.size(size, size)
                .placeholder(placeholderRes).load(url)
            ImageLoaderManager.loadImage(strategy, imageView)
        } else {
            HiLogger.log(TAG, "Picture loading failed,context is null")
        }
    }

    fun loadUrl(
        context: Context?,
        url: String,
        imageView: ImageView,
        size: Int = 0
    ) {
        if (isContextValid(context)) {
            val strategy = ImageStrategy.size(size, size).load(url)
            ImageLoaderManager.loadImage(strategy, imageView)
        } else {
            HiLogger.log(TAG, "Picture loading failed,context is null")
        }
    }

    /**
     * Works like loadUrl, except that the strategy gets the Config.SCALE.CIRCLE_CORP scale mode
     * before the URL is set.
     */
    fun loadCircleUrl(
        context: Context?,
        url: String,
        imageView: ImageView,
        size: Int = 0
    ) {
        if (isContextValid(context)) {
            val strategy = ImageStrategy.size(size, size)
                .scale(Config.SCALE.CIRCLE_CORP).load(url)
            ImageLoaderManager.loadImage(strategy, imageView)
        } else {
            HiLogger.log(TAG, "Picture loading failed,context is null")
        }
    }
}
