/*
 * One TextView centred in a FrameLayout; setTitle writes to it, and
 * BifrostTinyAppUtils.checkTitleView calls it with a page's title.
 */
package com.cytavel.bifrost.titlebar

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** A mini program's title bar: its title centred. */
class MRTitleView(context: Context) : FrameLayout(context) {
    val titleView = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }
}
