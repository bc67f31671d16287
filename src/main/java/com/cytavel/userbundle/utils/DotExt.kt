package com.cytavel.userbundle.utils

import android.view.View

/** Shows the red dot when [show]. */
fun View.bindDot(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun View.clearDot() {
    visibility = View.GONE
}
