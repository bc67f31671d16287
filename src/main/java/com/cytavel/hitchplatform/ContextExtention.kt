/*
 * Shows short or long toasts only for a non-null context that is not a destroyed activity, a
 * non-empty message and a call on the main thread. In every other case the call silently does
 * nothing.
 */
package com.cytavel.hitchplatform

import android.app.Activity
import android.content.Context
import android.os.Looper

import com.cytavel.ui.widget.HMUIToast

/**
 * ui线程 安全的Toast提示
 */
fun Context?.toast(msg: String?) {
    this ?: return
    if (Looper.getMainLooper().thread != Thread.currentThread()) return
    if (this is Activity && isDestroyed) return
    if (msg.isNullOrEmpty()) return
    HMUIToast.toast(this, msg)
}

fun Context?.toastLong(msg: String?) {
    this ?: return
    if (Looper.getMainLooper().thread != Thread.currentThread()) return
    if (this is Activity && isDestroyed) return
    if (msg.isNullOrEmpty()) return
    HMUIToast.toastLong(this, msg)
}
