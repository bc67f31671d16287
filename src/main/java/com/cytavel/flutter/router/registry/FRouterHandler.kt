package com.cytavel.flutter.router.registry

import android.content.Context
import com.cytavel.flutter.router.URL

/** Opens the pages of one FRouter key; true when it took the page. */
interface FRouterHandler {
    fun openPage(context: Context, url: URL, requestCode: Int): Boolean
}
