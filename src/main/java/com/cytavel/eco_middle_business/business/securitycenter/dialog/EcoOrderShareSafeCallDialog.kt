/*
 * Shows a bottom-sheet notice whose close button also starts a phone call. Tapping tvClose
 * dismisses the dialog and then dials the number from EcoConstantConfig.safeCallPhone() through
 * the host activity, and newInstance takes no arguments.
 */
package com.cytavel.eco_middle_business.business.securitycenter.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cytavel.eco_middle_business.environment.EcoConstantConfig
import com.cytavel.eco_middle_business.util.dialPhone
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

/**
 * Describe :关闭后拨打电话的弹框
 */
class EcoOrderShareSafeCallDialog : VehicleBaseDialog() {

    override fun getContentViewId(): Int {
        return R.layout.eco_dialog_order_share_safe_call
    }

    override fun getTheme(): Int {
        return R.style.eco_dialog_theme
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
            dismiss()
            // The safe call on activity means no dial happens if the fragment has no host activity
            // when the button is tapped.
            activity?.dialPhone(EcoConstantConfig.safeCallPhone())
        }
    }

    override fun useBottomSheet(): Boolean {
        return true
    }

    companion object {

        fun newInstance() = EcoOrderShareSafeCallDialog()

    }

}
