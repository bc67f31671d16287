package com.cytavel.bundlelibrary.business.dialog

import android.content.Context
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
}
