/*
 * Shows a dialog with a loading layout and one line of text. The content and enableCancel setters
 * apply to the dialog immediately. instance() pushes both current values onto the dialog again and
 * returns it, so it can be chained before show().
 */
package com.cytavel.vehicleplatform.view.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.cytavel.majia.R

class VehicleToastLoadingView : Dialog {


    @JvmOverloads
    constructor(context: Context,themeResId: Int = R.style.AppTheme_VehicleDialog_Diy_Transparent):super(context, themeResId){
        setContentView(R.layout.vehicle_platform_dialog_layout_toast_loading)
    }

    var content: String = ""
        set(value) {
            field = value
            // If the layout has no such TextView, the text is only stored.
            findViewById<TextView>(R.id.tvEcoToastContent)?.apply {
                text = value
            }
        }

    var enableCancel: Boolean = true
        set(value) {
            field = value
            setCancelable(value)
            setCanceledOnTouchOutside(value)
        }

    fun instance() = this.apply {
        setCancelable(enableCancel)
        setCanceledOnTouchOutside(enableCancel)
        findViewById<TextView>(R.id.tvEcoToastContent)?.apply {
            text = content
        }
    }

}
