/*
 * Builds the default replacer, which pairs FixSizeProbe for sizing with MTWebPUrlStrategy for URL
 * conversion.
 */
package com.cytavel.pegasus.ecommerce.utils.strategy

import android.content.Context

/**
 * 工厂类
 */
object ImageUrlReplacerFactory {
    fun createReplacer(context: Context): IImageUrlReplacer {
        return MTImageUrlReplacer(
            sizeProbe = FixSizeProbe(context),
            urlConverter = MTWebPUrlStrategy()
        )
    }
}
