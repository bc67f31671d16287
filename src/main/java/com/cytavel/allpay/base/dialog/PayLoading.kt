/*
 * Keeps at most one loading dialog for its activity. Showing a new one dismisses the old one
 * first, and dismissLoading drops the reference, so isShowing then reports false.
 */
package com.cytavel.allpay.base.dialog

import android.app.Activity

/** The pay pages' loading dialog; does nothing once its activity is closing. */
class PayLoading(private val activity: Activity) {
    private var dialog: PayHorizontalLoadingDialog? = null

    fun showLoading(text: String = "加载中", cancelable: Boolean = true) {
        // Showing a dialog on a finishing or destroyed activity would fail, so the call is
        // ignored.
        if (activity.isFinishing || activity.isDestroyed) return
        dismissLoading()
        dialog = PayHorizontalLoadingDialog.Builder(activity).withTipWord(text).withCancelable(cancelable).build()
        dialog?.show()
    }

    fun dismissLoading() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    fun isShowing(): Boolean = dialog?.isShowing == true
}
