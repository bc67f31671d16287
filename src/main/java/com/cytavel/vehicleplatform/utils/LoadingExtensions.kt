package com.cytavel.vehicleplatform.utils

import android.content.Context
import com.cytavel.bundlelibrary.business.activity.BaseActivity

/** Shows the screen's loading dialog; a context that is not a BaseActivity has none. */
fun Context.showLoadingDialog() {
    (this as? BaseActivity)?.showLoading()
}

fun Context.hideLoadingDialog() {
    (this as? BaseActivity)?.hideLoading()
}

/** An amount in fen as the yuan text the payment component takes: 1250 -> "12.50". */
fun Int.toYuanText(): String = formatAmount(this)

/** This many dp in pixels. */
val Int.dp: Int
    get() = dpToPx
