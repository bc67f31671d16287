package com.cytavel.magiccube

import android.content.Context
import android.util.LruCache
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.net.StyleDownloader
import com.cytavel.magiccube.parser.DSLParser

/**
 * Downloads, parses and caches DSL styles. Styles are cached by their url without query, so
 * "a.json?md5=..&supportVersion=.." and "a.json" share one entry.
 */
object StyleManager {

    abstract class LoadStyleListener {
        abstract fun loadCompleted(styleId: String, styleModel: StyleModel)
        abstract fun loadFailure(styleId: String, errorCode: Int)
    }

    private var appContext: Context? = null

    val downloader: StyleDownloader by lazy { StyleDownloader() }

    private val cache = LruCache<String, StyleModel>(50)

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun getContext(): Context? = appContext

    /**
     * @throws IllegalStateException before init (MagicCube.start)
     */
    fun context(): Context = appContext ?: throw IllegalStateException("MagicCube is not started")

    fun getCachedStyle(url: String): StyleModel? {
        val key = downloader.extractBaseUrl(url) ?: return null
        return cache.get(key)
    }

    /**
     * A cached style completes at once on the caller's thread; otherwise the listener is called
     * on the download thread. A style that downloads but does not parse fails with INVALID_STYLE.
     */
    fun loadStyle(url: String, listener: LoadStyleListener) {
        getCachedStyle(url)?.let {
            listener.loadCompleted(it.styleId, it)
            return
        }
        downloader.download(url, object : StyleDownloader.StyleDownloadListener {
            override fun onSuccess(url: String, styleStr: String) {
                val styleId = downloader.extractBaseUrl(url) ?: url
                val root = try {
                    DSLParser.parseStyle(styleStr)
                } catch (e: Exception) {
                    null
                }
                if (root == null) {
                    listener.loadFailure(styleId, DSLParser.ErrorCode.INVALID_STYLE)
                    return
                }
                val model = StyleModel(styleId, styleStr, root)
                cache.put(styleId, model)
                listener.loadCompleted(styleId, model)
            }

            override fun onError(url: String, code: Int) {
                listener.loadFailure(downloader.extractBaseUrl(url) ?: url, code)
            }
        })
    }
}
