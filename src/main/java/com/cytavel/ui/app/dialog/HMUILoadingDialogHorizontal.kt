/*
 * Builds a loading dialog with a horizontal layout. The nested Builder collects a tip text and a
 * cancelable flag. create() then builds the dialog with the default theme, sets its layout, fills
 * the tip view and applies the window animation style.
 */
package com.cytavel.ui.app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.cytavel.majia.R

class HMUILoadingDialogHorizontal : Dialog {

    constructor(context: Context) : this(context, R.style.HMUI_TipDialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Builder(val context: Context) {
        // Default tip text; create() hides the tip view entirely when this is set to an empty
        // string.
        var tipWord: String = "加载中"
        var cancelable = true

        fun tipWord(tipWord: String): Builder {
            this.tipWord = tipWord
            return this
        }

        fun cancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun create(): HMUILoadingDialogHorizontal {
            val dialog = HMUILoadingDialogHorizontal(context)
            dialog.setCancelable(cancelable)
            dialog.setContentView(R.layout.layout_hmui_loading_horizontal_dialog)
            dialog.findViewById<TextView>(R.id.tv_tip).let {
                it.text = this.tipWord
                // GONE rather than INVISIBLE, so an empty tip takes no space in the layout and
                // only the indicator remains.
                it.visibility = if (this.tipWord.isEmpty()) View.GONE else View.VISIBLE
            }

            val dialogWindow = dialog.window
            val lp = dialogWindow?.attributes
            dialog.window?.attributes = lp
            dialog.window?.setWindowAnimations(R.style.dialogWindowAnim)
            return dialog
        }


    }
}
