package com.cytavel.library.announcement

import android.content.Context

/**
 * The app's handler for an announcement's link (set by the host; none means taps do not navigate).
 */
class AnnouncementManager private constructor() {
    private var skipUrlHandler: ((Context, String) -> Unit)? = null

    fun setSkipUrlHandler(handler: ((Context, String) -> Unit)?) {
        skipUrlHandler = handler
    }

    fun getSkipUrlHandler(): ((Context, String) -> Unit)? = skipUrlHandler

    companion object {
        private val instance = AnnouncementManager()

        @JvmStatic
        fun getInstance(): AnnouncementManager = instance
    }
}
