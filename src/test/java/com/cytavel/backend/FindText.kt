package com.cytavel.backend

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The first view under [view] (itself included) that is a TextView showing exactly [text]. */
fun findText(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
    else -> null
}
