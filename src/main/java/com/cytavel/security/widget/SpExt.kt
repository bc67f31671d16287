package com.cytavel.security.widget

import android.content.res.Resources

/** A text size in sp, as whole pixels on this screen. */
fun getSp(sp: Int): Int = (sp * Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()

@JvmName("getSpOf")
fun Int.getSp(): Int = getSp(this)
