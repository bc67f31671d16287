/*
 * Builds a loading dialog that the user cannot dismiss by pressing back or touching outside it,
 * and shows or hides it only while the owning activity is still alive. getLoadingDialog creates
 * the dialog, and showLoading and hideLoading then take that same instance together with a
 * context. Both return silently when the context is null, when the activity is finishing or
 * destroyed, or when any exception is thrown inside them.
 */
package com.cytavel.userbundle.business.login.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUILoadingDialog

import kotlin.jvm.JvmStatic

object CantCancelLoadingDialogHelper {

    @JvmStatic
    fun getLoadingDialog(context: Context): HMUILoadingDialog {
        val dialog = HMUILoadingDialog.Builder(context).create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        return dialog
    }

    @JvmStatic
    fun showLoading(context: Context?,
                    dialog: HMUILoadingDialog,
                    text: String = "") {
        try {
            if (context != null) {
                // A context that is not a BaseActivity fails this cast, and the empty catch
                // swallows it, so no dialog appears.
                val activity = context as BaseActivity
                if (checkActivityClose(activity = activity)) return

                // A dialog that is already showing keeps its old tip text, because the text is
                // only set before show().
                if (!dialog.isShowing) {
                    val textView = dialog.findViewById<TextView>(R.id.tv_tip)
                    textView.text = text
                    // The default empty text hides the tip view, leaving only the spinner.
                    textView.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
                    dialog.show()
                }
            }
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun hideLoading(context: Context?, dialog: HMUILoadingDialog) {
        try {
            if (context != null) {
                val activity = context as BaseActivity
                if (checkActivityClose(activity = activity)) return
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun checkActivityClose(activity: Activity): Boolean {
        return activity.isDestroyed || activity.isFinishing
    }

}
