/*
 * Hands sizing to an injected probe and URL rewriting to an injected converter. Callers must run
 * measure or calculateSize before transformUrl, because transformUrl reads the probe's last width
 * and height.
 */
package com.cytavel.pegasus.ecommerce.utils.strategy

import android.view.View

/**
 * 1.构造器可传入不同的尺寸探测器、不同的格式转换策略
 * 2.组合模式
 */
class MTImageUrlReplacer(
    private val sizeProbe: ISizeProbe,
    private val urlConverter: MTUrlConvertStrategy
) : IImageUrlReplacer {

    private val queryMarker = "?"

    private fun shouldSkip(url: String): Boolean {
        if (url.isBlank()) return true
        return url.contains(queryMarker)
    }

    override fun transformUrl(url: String?): String {
        if (url.isNullOrEmpty()) return ""

        val targetWidth = sizeProbe.getWidth()
        val targetHeight = sizeProbe.getHeight()

        // A zero dimension means no usable size was computed, so the URL passes through unchanged.
        if (targetWidth == 0 || targetHeight == 0) return url

        // Blank URLs, and URLs that already carry a query, are returned as they are.
        if (shouldSkip(url)) return url

        return urlConverter.convertUrlWithScaleTypeAndFormat(
            url, targetWidth, targetHeight, "m_fill", ""
        )
    }

    override fun measure(view: View) {
        sizeProbe.measure(view)
    }

    override fun calculateSize(
        bizScale: String?,
        padding: Int,
        columns: Int,
        horizontalSpacing: Int
    ) {
        sizeProbe.calculateSize(bizScale, padding, columns, horizontalSpacing)
    }
}
