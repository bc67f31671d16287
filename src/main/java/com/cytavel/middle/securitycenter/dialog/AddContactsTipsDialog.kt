/*
 * Shows a bottom-sheet tip with two actions: closing it, or opening the emergency contact screen.
 * The click handlers are wired in onViewCreated, and touch cancelling is set again on each
 * onResume.
 */
package com.cytavel.middle.securitycenter.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.activity.EmergencyContactActivity

class AddContactsTipsDialog : SCBaseDialog() {

    companion object {

        fun newInstance(): AddContactsTipsDialog {
            return AddContactsTipsDialog()
        }
    }

    override fun getLayoutId(): Int =
        R.layout.dialog_sc_add_contacts_tips

    override val isBottomSheetMode: Boolean
        get() = true

    override fun onExtraSetup() {}

    override fun getTheme(): Int {
        return R.style.sc_dialog_theme
    }

    override fun onResume() {
        super.onResume()
        setBottomSheetTouchCancelable()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        v.findViewById<ImageView>(R.id.ivClose).setOnClickListener { onCloseClicked(it) }
        v.findViewById<TextView>(R.id.tvAdd).setOnClickListener { onAddClicked(it) }
    }

    private fun onCloseClicked(v: View) {
        dismissAllowingStateLoss()
    }

    private fun onAddClicked(v: View) {
        // Starts the contact screen first and then closes the tip; dismissAllowingStateLoss lets
        // the close go ahead even after the host's state has been saved.
        EmergencyContactActivity.start(hostActivity)
        dismissAllowingStateLoss()
    }
}
