/*
 * A loading dialog configured through its nested Builder. The builder collects the tip text and
 * whether the dialog can be cancelled, and build() then creates the dialog with the default theme
 * and inflates the horizontal loading layout. It fills the tip label or hides it, and finally
 * makes the window translucent and gives it a fade animation.
 */
package com.cytavel.allpay.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

import com.cytavel.majia.R

class PayHorizontalLoadingDialog : Dialog {

    constructor(context: Context) : this(context, R.style.Pay_Base_TipDialog)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Builder(val context: Context) {
        var tipWord = "加载中"
        var isCancelable = true

        fun withTipWord(tipWord: String): Builder {
            this.tipWord = tipWord
            return this
        }

        fun withCancelable(cancelable: Boolean): Builder {
            this.isCancelable = cancelable
            return this
        }

        fun build(): PayHorizontalLoadingDialog {
            return PayHorizontalLoadingDialog(context).apply {
                setCancelable(isCancelable)
                setContentView(R.layout.pay_base_loading_horizontal_dialog)

                val tvTip = findViewById<TextView>(R.id.tv_tip)
                tvTip?.apply {
                    text = tipWord
                    // An empty tip word hides the label entirely rather than leaving blank space.
                    visibility = if (tipWord.isEmpty()) View.GONE else View.VISIBLE
                }

                // The attributes are read, changed and assigned back, because a change only takes
                // effect once the attributes are set on the window again; with no window, every
                // step is skipped.
                val lp = window?.attributes
                lp?.alpha = 0.8f
                window?.attributes = lp
                window?.setWindowAnimations(R.style.pay_base_dialog_fade_anim)
            }
        }
    }
}
