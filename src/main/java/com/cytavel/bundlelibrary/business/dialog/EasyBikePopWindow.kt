package com.cytavel.bundlelibrary.business.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** A pop-up window of the shared bundles: wraps its content and closes on an outside touch. */
class EasyBikePopWindow(context: Context) :
    PopupWindow(context, null, 0) {
    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
    }

    fun interface OnDismissListener {
        fun onDismiss()
    }

    /** Sets up a window (size, content, focus, outside touch, dismiss listener) and [create]s it. */
    class PopupWindowBuilder(context: Context?) {
        private val window = EasyBikePopWindow(context!!)

        fun size(width: Int, height: Int) = apply {
            window.width = width
            window.height = height
        }

        fun setSize(width: Int, height: Int) = size(width, height)

        fun setView(view: View) = apply { window.contentView = view }

        fun setFocusable(focusable: Boolean) = apply { window.isFocusable = focusable }

        fun setOutsideTouchable(touchable: Boolean) = apply { window.isOutsideTouchable = touchable }

        fun setOnDismissListener(listener: OnDismissListener) = apply { window.setOnDismissListener { listener.onDismiss() } }

        fun create(): EasyBikePopWindow = window
    }
}
