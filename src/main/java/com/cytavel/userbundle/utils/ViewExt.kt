package com.cytavel.userbundle.utils

import android.view.View
import android.widget.TextView

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** Sets the text's drawables by resource id (0 = none), at their own size. */
fun TextView.setCompoundDrawablesRes(left: Int, top: Int, right: Int, bottom: Int) =
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
