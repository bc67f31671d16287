/*
 * Small UI helpers that open a non-null URL through WebStarter, convert numbers from dp to pixels
 * with the system display density, and draw a TextView's text fake-bold.
 */
package com.cytavel.pegasus.ecommerce.exts

import android.content.Context
import android.content.res.Resources
import android.widget.TextView
import com.cytavel.bundlelibrary.util.WebStarter

fun openWebUrl(url: String?, context: Context) {
    url?.also {
        WebStarter.with(context).url(it).start()
    }
}



/**
 * This truncates to Int before scaling, so 1.5 at density 2 gives 2, while toPxFromFloat gives 3.
 */
val Number.toPxFromInt: Int
    get() {
        return (toInt() * Resources.getSystem().displayMetrics.density).toInt()
    }

fun Number.toPxFromInt(): Int = toPxFromInt

fun Number.dpToPx(): Int = toPxFromFloat

val Number.toPxFromFloat: Int
    get() {
        return (toFloat() * Resources.getSystem().displayMetrics.density).toInt()
    }

fun TextView.setBoldText(text: String? = "") {
    paint.isFakeBoldText = true
    setText(text)
}
