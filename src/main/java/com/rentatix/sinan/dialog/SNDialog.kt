/*
 * Shows a dialog whose window spans the full width, wraps its content height and sits at the
 * bottom of the screen.
 */
package com.rentatix.sinan.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams

import com.cytavel.majia.R

/**
 * @description: dialog 都是定死在底部
 */
class SNDialog : Dialog {

    constructor(context: Context) : super(context, R.style.SN_Dialog_FullScreen) {
        setupWindow()
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener)
            : super(context, cancelable, cancelListener) {
        setupWindow()
    }

    /**
     * Zeroing the decor view padding lets the content reach the screen edges; each constructor
     * runs this setup before any content is set.
     */
    private fun setupWindow() {
        window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
        }
        window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
    }

    override fun show() {
        super.show()
    }
}
