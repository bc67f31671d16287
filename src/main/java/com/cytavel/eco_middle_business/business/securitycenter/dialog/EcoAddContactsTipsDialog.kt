/*
 * Bottom-sheet dialog, created through newInstance, that offers to add emergency contacts. The add
 * button opens EcoEmergencyContactActivity from the host activity and then dismisses the dialog,
 * and the close icon only dismisses it.
 */
package com.cytavel.eco_middle_business.business.securitycenter.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cytavel.eco_middle_business.business.securitycenter.EcoEmergencyContactActivity
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

class EcoAddContactsTipsDialog : VehicleBaseDialog() {
    companion object {
        fun newInstance(): EcoAddContactsTipsDialog {
            return EcoAddContactsTipsDialog()
        }
    }

    override fun useBottomSheet(): Boolean {
        return true
    }

    override fun getContentViewId(): Int {
        return R.layout.eco_dialog_add_contacts_tips
    }

    override fun getTheme(): Int {
        return R.style.eco_dialog_theme
    }

    override fun onResume() {
        super.onResume()
        setBottomSheetTouchCancelable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both ids must exist in the layout, since the non-null assertions throw during view
        // creation if either view is missing.
        getView()?.findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener {
            onCloseClicked(it)
        }
        getView()?.findViewById<TextView>(R.id.tvAdd)!!.setOnClickListener {
            onAddClicked(it)
        }
    }

    private fun onAddClicked(view: View) {
        EcoEmergencyContactActivity.start(requireActivity())
        // dismissAllowingStateLoss does not throw if the host's state was already saved, which can
        // happen once the new activity starts.
        dismissAllowingStateLoss()
    }

    private fun onCloseClicked(view: View) {
        dismissAllowingStateLoss()
    }
}
