package com.cytavel.ads.ext

import android.util.Log
import android.view.View

private const val TAG = "HBMobileAds"

fun logd(msg: String) {
    Log.d(TAG, msg)
}

@JvmName("logdText")
fun String.logd() = logd(this)

fun loge(tag: String, msg: String) {
    Log.e(tag, msg)
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
