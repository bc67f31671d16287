/*
 * Lets the host decide how a survey link URL is opened.
 */
package com.rentatix.sinan.engine

import android.content.Context

interface SNLinkStarter {
    fun openUrl(context: Context, url: String)
}
