/*
 * A Dialog that defaults to the app_update_normal_dialog theme. Just before showing, it clears the
 * window's decor padding, makes the window full width at content height, and centers it.
 */
package com.cytavel.versionupdate.view.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.ViewGroup
import com.cytavel.majia.R

class AppUpdateNormalDialog : Dialog {
    constructor(context: Context) : this(context, R.style.app_update_normal_dialog)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener)

    override fun show() {
        // Applied on every show. This is skipped when there is no window.
        window ?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.CENTER)
        }
        super.show()
    }
}
