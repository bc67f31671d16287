package com.cytavel.userbundle.business.withdrawal

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.ui.view.HMUITopBar

// The withdrawal page's rule link on the right of its HMUITopBar (which has no right text of its own).
private fun HMUITopBar.rightText(): TextView = findViewWithTag(RIGHT_TEXT) ?: TextView(context).also {
    it.tag = RIGHT_TEXT
    it.setPadding(24, 0, 24, 0)
    addView(it, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
        addRule(RelativeLayout.ALIGN_PARENT_END)
        addRule(RelativeLayout.CENTER_VERTICAL)
    })
}

private const val RIGHT_TEXT = "topBarRightText"

internal fun HMUITopBar.setRightText(text: CharSequence) {
    rightText().text = text
}

internal fun HMUITopBar.setOnRightTextClickListener(listener: View.OnClickListener) {
    rightText().setOnClickListener(listener)
}
