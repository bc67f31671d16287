package com.cytavel.easy.expose

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

interface IExposureCallback {
    /** [exposeTime]: how many times the view has come into sight, this one included. */
    fun show(exposeTime: Int)
}

/**
 * A FrameLayout that tells its callback each time it comes into sight: shown, in a visible
 * window and with part of it on screen. It counts again only after it has gone out of sight.
 */
open class ExposureFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var callback: IExposureCallback? = null
    private var inSight = false
    private var exposeTime = 0

    fun setExposureCallback(callback: IExposureCallback?) {
        this.callback = callback
        check()
    }

    private fun check() {
        val now = isAttachedToWindow && isShown && windowVisibility == View.VISIBLE &&
            width > 0 && height > 0 && getGlobalVisibleRect(Rect())
        if (now && !inSight) {
            val cb = callback ?: return
            cb.show(++exposeTime)
        }
        inSight = now
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        check()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        check()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        check()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        inSight = false
    }
}
