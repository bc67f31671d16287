/*
 * Shows a bottom-sheet notice that there is no order to share, closed by its tvClose text view,
 * and newInstance builds it with no arguments.
 */
package com.cytavel.eco_middle_business.business.securitycenter.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

/**
 * Describe :分享无订单提示
 */
class EcoOrderShareEmptyDialog : VehicleBaseDialog() {

    override fun getContentViewId(): Int {
        return R.layout.eco_dialog_order_share_empty
    }

    override fun getTheme(): Int {
        return R.style.eco_dialog_theme
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
            dismiss()
        }

    }

    /**
     * Returning true tells the base dialog to present this as a bottom sheet, like the other
     * order-share dialogs.
     */
    override fun useBottomSheet(): Boolean {
        return true
    }

    companion object {

        fun newInstance() = EcoOrderShareEmptyDialog()

    }
}
