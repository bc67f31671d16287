/*
 * Fetches a set of style URLs ahead of use and reports once all have finished. URLs already in
 * StyleManager's cache count as successes at once; the rest go through the StyleDownloader, whose
 * callbacks fill two synchronized lists, while a shared AtomicInteger counts finished URLs.
 */
package com.cytavel.magiccube.net

import com.cytavel.magiccube.StyleManager
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

class StylePrefetcher(
        val urls: Array<String>,
        val downloader : StyleDownloader?) {

    interface PrefetchListener {
        fun onAllSucceeded(urls: Array<String>)
        fun onPartiallyFailed(successUrls: Array<String>, failUrls: Array<String>)
    }

    private val successList = Collections.synchronizedList(ArrayList<String>())
    private val failList = Collections.synchronizedList(ArrayList<String>())

    fun prefetch(listener: PrefetchListener) {

        // Only the increment that reaches urls.size reports, so one final callback fires; with an
        // empty array, or a null downloader and an uncached URL, none fires.
        val finishedCount = AtomicInteger(0)

        urls.forEach {
            val cachedStyle = StyleManager.getCachedStyle(it)

            if (cachedStyle != null) {
                successList.add(it)
                if (finishedCount.addAndGet(1) == urls.size) {
                    if (failList.size > 0) {
                        listener.onPartiallyFailed(successList.toTypedArray(), failList.toTypedArray())
                    } else {
                        listener.onAllSucceeded(successList.toTypedArray())
                    }
                }
                return@forEach
            }

            downloader?.download(it, object : StyleDownloader.StyleDownloadListener {
                override fun onSuccess(url: String, styleStr: String) {
                    successList.add(url)
                    if (finishedCount.addAndGet(1) == urls.size) {
                        if (failList.size > 0) {
                            listener.onPartiallyFailed(successList.toTypedArray(), failList.toTypedArray())
                        } else {
                            listener.onAllSucceeded(successList.toTypedArray())

                        }
                    }
                }

                // Any failure makes the result partial, so no size check is needed; e.g. with 3
                // URLs and one error, onPartiallyFailed gets 2 successes and 1 failure.
                override fun onError(url: String, code: Int) {
                    failList.add(url)

                    if (finishedCount.addAndGet(1) == urls.size) {
                        listener.onPartiallyFailed(successList.toTypedArray(), failList.toTypedArray())
                    }
                }
            })
        }
    }

    /**
     * Cancelled URLs come back through onError with DOWNLOAD_CANCELLED and count as failures.
     */
    fun cancel() {
        urls.forEach {
            downloader?.cancelDownload(it)
        }
    }
}
