/*
 * Registers one content observer on the internal image table and one on the external image table
 * when listening starts. On each change the manager reads the newest row by date added. It skips
 * the row if the image was taken before the start, has the same path as the last report, or its
 * lowercased path has no screenshot keyword. Otherwise it calls the listener. The observers run on
 * a main-looper handler. startListen and stopListen do nothing when called twice in a row.
 */
package com.cytavel.userbundle.screenshot.manager

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * Watches the media store while listening: a new image whose path names a screenshot, taken after
 * listening began, is reported once to the listener (on the main thread).
 */
class ScreenShotListenManager private constructor(context: Context) {

    interface OnScreenShotListener {
        fun onShot(imagePath: String)
    }

    /**
     * The application context is kept so that a registered manager does not hold an activity
     * alive.
     */
    private val context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnScreenShotListener? = null
    private var startTime = 0L
    private var lastPath: String? = null
    private val observers = listOf(MediaStore.Images.Media.INTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        .map { uri -> uri to object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) = onMediaChange(uri)
        } }
    private var listening = false

    fun getHandler(): Handler = handler

    fun setListener(listener: OnScreenShotListener?) {
        this.listener = listener
    }

    fun startListen() {
        if (listening) return
        listening = true
        // The start time is reset on each start, so images taken while the manager was stopped are
        // never reported.
        startTime = System.currentTimeMillis()
        observers.forEach { (uri, observer) -> context.contentResolver.registerContentObserver(uri, true, observer) }
    }

    fun stopListen() {
        if (!listening) return
        listening = false
        observers.forEach { context.contentResolver.unregisterContentObserver(it.second) }
    }

    private fun onMediaChange(uri: Uri) {
        val cursor = try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN),
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc")
        } catch (e: Exception) {
            null
        } ?: return
        cursor.use {
            if (!it.moveToFirst()) return
            // A row without a file path is skipped rather than reported.
            val path = it.getString(it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)) ?: return
            val taken = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN))
            // DATE_TAKEN is in milliseconds, like currentTimeMillis. With a start at 1000, a shot
            // taken at 900 is skipped.
            if (taken < startTime || path == lastPath || KEYWORDS.none { key -> path.lowercase().contains(key) }) return
            // Remembering the path keeps repeated change notifications for one image, including
            // those from the other table's observer, from reporting it twice.
            lastPath = path
            listener?.onShot(path)
        }
    }

    companion object {
        private val KEYWORDS = listOf("screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture",
            "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "截屏")

        @JvmStatic
        fun newInstance(context: Context) = ScreenShotListenManager(context)
    }
}
