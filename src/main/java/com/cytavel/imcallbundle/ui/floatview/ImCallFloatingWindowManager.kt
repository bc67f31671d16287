/*
 * Holds at most one overlay view in the system WindowManager and toggles its visibility. init must
 * run first to obtain the WindowManager; without it addView does nothing. Layout params are built
 * on the first add if prepare has not been called.
 */
package com.cytavel.imcallbundle.ui.floatview

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/** The small call window floating over other apps while the call screen is shrunk. */
object ImCallFloatingWindowManager {
    private var windowManager: WindowManager? = null
    private var params: WindowManager.LayoutParams? = null
    private var floatingView: View? = null

    @JvmStatic
    fun init(context: Context) {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /** Builds the window: wrap-sized, top-right, above other apps, never taking focus. */
    @JvmStatic
    fun prepare() {
        // API 26 and later need TYPE_APPLICATION_OVERLAY for a window over other apps; older
        // versions use TYPE_PHONE.
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP or Gravity.END }
    }

    @JvmStatic
    fun addView(view: View) {
        val wm = windowManager ?: return
        // A second add while a view is held is ignored; the held view is not swapped out.
        if (floatingView != null) return
        wm.addView(view, params ?: run { prepare(); params })
        floatingView = view
    }

    @JvmStatic
    fun removeView(view: View) {
        // Compares by identity, so only the view that was added gets removed and any other view is
        // a no-op.
        if (floatingView !== view) return
        windowManager?.removeViewImmediate(view)
        floatingView = null
    }

    /** The window is added and visible. */
    @JvmStatic
    fun isShowing(): Boolean = floatingView?.visibility == View.VISIBLE

    @JvmStatic
    fun show() {
        floatingView?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide() {
        // GONE keeps the window attached, so isShowing turns false while addView still refuses a
        // new view.
        floatingView?.visibility = View.GONE
    }

    @JvmStatic
    fun hideFloatingWindow() = hide()
}
