package com.cytavel.bundlelibrary.util.spannablestring

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * Link movement that only acts on taps on a link and leaves no selection behind, so a tap on
 * plain text reaches the view's own click listener.
 */
class CustomLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(widget, buffer, event)
        if (event.action == MotionEvent.ACTION_UP) Selection.removeSelection(buffer)
        return handled
    }

    companion object {
        private val sInstance by lazy { CustomLinkMovementMethod() }

        @JvmStatic
        fun getInstance(): CustomLinkMovementMethod = sInstance
    }
}
