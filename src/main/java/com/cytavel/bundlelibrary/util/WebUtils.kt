package com.cytavel.bundlelibrary.util

import android.content.Context

/** Opens a URL in the app's web page. */
object WebUtils {
    @JvmStatic
    fun openWeb(context: Context, url: String, flags: Int) {
        WebStarter.with(context).url(url).addFlags(flags).start()
    }
}
