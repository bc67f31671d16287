package com.cytavel.vehicleplatform.utils

import android.content.Context
import android.widget.Toast

/** A short toast with msg; nothing for an empty msg. */
fun showToast(context: Context, msg: String?) {
    if (!msg.isNullOrEmpty()) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastOn")
fun Context.showToast(msg: String?) = showToast(this, msg)

fun toast(context: Context, msg: String?) = showToast(context, msg)
