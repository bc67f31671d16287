package com.cytavel.bundlelibrary.phWeb.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.view.View

/** Milliseconds after a page opens before it is checked for a blank (white) screen. */
private const val CHECK_INTERVAL_MS = 3000L

/** -1 not checked yet, 0 the page shows content, 1 the page is blank. */
@Volatile
private var screenStatus = -1

fun getCheckInterval(): Long = CHECK_INTERVAL_MS

fun getScreenStatus(): Int = screenStatus

/**
 * Starts the blank-screen check of the page [url] shows in [view]: the status is -1 until, [getCheckInterval]
 * later, the view is drawn and found blank (1: empty or one colour everywhere) or not (0).
 */
fun checkScreen(url: String, handler: Handler, view: View, offlineStatus: Int) {
    screenStatus = -1
    handler.postDelayed({ screenStatus = if (isBlank(view)) 1 else 0 }, CHECK_INTERVAL_MS)
}

private fun isBlank(view: View): Boolean {
    if (view.width <= 0 || view.height <= 0) return true
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val first = bitmap.getPixel(0, 0)
    val stepX = maxOf(1, view.width / 20)
    val stepY = maxOf(1, view.height / 20)
    for (x in 0 until view.width step stepX) {
        for (y in 0 until view.height step stepY) {
            if (bitmap.getPixel(x, y) != first) {
                bitmap.recycle()
                return false
            }
        }
    }
    bitmap.recycle()
    return true
}
