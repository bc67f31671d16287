/*
 * Reports clicks and impressions for one ad source; HBAdPlugin registers one reporter per known
 * source name.
 */
package com.cytavel.ads.reporter

import android.content.Context

interface IReporter {
    fun reportClicked(context: Context, link: String?, data: Any?)
    fun reportClickedWithBusInfo(context: Context, data: Any?, extend: ExtendParams)
    fun reportImpression(context: Context, isRealTime: Boolean, data: Any?)
}
