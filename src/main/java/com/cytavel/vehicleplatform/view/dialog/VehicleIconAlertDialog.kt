/*
 * Alert dialog with an icon, a primary and a secondary title, and one wide positive button.
 * Callers create it with instance() and set the public vars before its view is created, because
 * onViewCreated reads them once to fill the layout; later changes are not applied. Tapping the
 * button only calls positiveButtonListener, and touches outside never cancel the dialog.
 */
package com.cytavel.vehicleplatform.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.support.kotlin.extensions.vhide
import com.cytavel.vehicleplatform.utils.dpToPx

class VehicleIconAlertDialog : VehicleBaseDialog() {
    override fun getContentViewId(): Int {
        return R.layout.vehicle_platform_alert_dialog_single_btn_double_title_with_alert_icon
    }

    var positiveButtonListener: ((dialog: DialogInterface) -> Unit)? = null

    var titlePrimary: String = ""
    var titleSecondary: String = ""
    var positiveButtonText: CharSequence = ""
    var positiveButtonBackground = R.drawable.vehicle_shape_radius_8_0088ff
    var iconImg = com.cytavel.majia.R.drawable.vehicle_alert_icon
    /**
     * Converted by dpToPx when the dialog object is created, then used as the height of the
     * spaceBottomTop spacer above the button.
     */
    var buttonTopHeight = 32.dpToPx()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCanceledOnTouchOutside = false

        //设置点击事件
        view.findViewById<TextView>(R.id.btPositiveSingleLong).text = positiveButtonText
        // The dialog does not dismiss itself on tap; with no listener set, the tap does nothing
        // visible.
        view.findViewById<TextView>(R.id.btPositiveSingleLong).setOnClickListener {
            throttleClick {
                positiveButtonListener?.invoke(this)
            }
        }

        view.findViewById<Space>(R.id.spaceBottomTop).apply {
            view.findViewById<Space>(R.id.spaceBottomTop).layoutParams.apply {
                // Assigning the changed params back to the Space is what makes the new height take
                // effect.
                height = buttonTopHeight
                layoutParams = this
            }
        }

        view.findViewById<ImageView>(R.id.ivIcon).apply {
            setImageResource(iconImg)
        }

        view.findViewById<TextView>(R.id.btPositiveSingleLong).apply {
            setBackgroundResource(positiveButtonBackground)
        }

        view.findViewById<TextView>(R.id.tvTitlePrimary).apply {
            text = titlePrimary
        }
        view.findViewById<TextView>(R.id.tvTitleSecondary).apply {
            text = titleSecondary
        }
        // A secondary title left at its empty default hides that line instead of showing a blank
        // row.
        if (titleSecondary == "") {
            view.findViewById<View>(R.id.tvTitleSecondary).vhide()
        }
    }


    companion object {
        /**
         * Returns a fresh dialog each time; all configuration is done afterwards through the vars.
         */
        fun instance(): VehicleIconAlertDialog {
            return VehicleIconAlertDialog()
        }
    }
}
