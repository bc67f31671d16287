/*
 * A dialog that sits at the bottom of the screen at full width, uses the payDialog style unless
 * another theme is given, and calls onShowListener after it is shown.
 */
package com.cytavel.allpay.paycomponent.view

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import com.cytavel.majia.R

class BottomDialog : AppCompatDialog {

    var onShowListener: (() -> Unit)? = null

    constructor(context: Context) : this(context, R.style.payDialog)

    constructor(context: Context, theme: Int) : super(context, theme)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(
        context, cancelable, cancelListener
    )

    override fun show() {
        window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            // Zero decor padding with MATCH_PARENT width lets the content span the whole screen
            // width, while gravity pins it to the bottom.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
        super.show()
        // Invoked only after super.show() returns, so the listener runs once the dialog is
        // showing.
        onShowListener?.invoke()
    }

}
