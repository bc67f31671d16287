/*
 * Builds a themed loading tip dialog. Its Builder collects a tip text and a cancelable flag, and
 * create() applies them to a freshly inflated layout before setting the window animation.
 */
package com.cytavel.ui.app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.cytavel.majia.R

class HMUILoadingDialog : Dialog {

    /**
     * Defaults to the HMUI_TipDialog theme.
     */
    constructor(context: Context) : this(context, R.style.HMUI_TipDialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Builder(val context: Context) {
        var tipWord = "加载中"
        var cancelable = true

        fun withTipWord(tipWord: String): Builder {
            this.tipWord = tipWord
            return this
        }

        fun withCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        /**
         * Creates a new loading tip dialog that can be shown immediately.
         */
        fun create(): HMUILoadingDialog {
            val dialog =
                HMUILoadingDialog(context)
            dialog.setCancelable(cancelable)
            dialog.setContentView(R.layout.layout_hmui_loading_vertical_dialog)
            // The !! throws if the layout has no tv_tip view.
            val tvTip = dialog.findViewById<TextView>(R.id.tv_tip)!!
            tvTip.text = tipWord
            // An empty tip word hides the text view entirely.
            tvTip.visibility = if (tipWord.isEmpty()) View.GONE else View.VISIBLE
            val lp = if (dialog.window != null) dialog.window?.attributes else null
            dialog.window?.attributes = lp
            // Each window call is skipped when the dialog has no window.
            dialog.window?.setWindowAnimations(R.style.dialogWindowAnim)
            return dialog
        }
    }
}
