/*
 * Shows a bottom-sheet prompt whose single button closes the dialog and then asks for the call
 * permission. Only when the request reports it granted does it place a phone call to a fixed
 * number; a denial does nothing.
 */
package com.cytavel.middle.securitycenter.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.permission.SCPermissionDelegate
import org.jetbrains.anko.makeCall

class OrderShareSafeCallDialog : SCBaseDialog() {

    companion object {

        fun newInstance(): OrderShareSafeCallDialog {
            return OrderShareSafeCallDialog()
        }
    }

    override fun getLayoutId(): Int =
        R.layout.dialog_sc_order_share_safe_call

    override val isBottomSheetMode: Boolean
        get() = true
    
    override fun onExtraSetup() {}

    override fun getTheme(): Int {
        return R.style.sc_dialog_theme
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        v.findViewById<TextView>(R.id.tvClose).setOnClickListener { onSafeCallClicked(it) }
    }

    private fun onSafeCallClicked(v: View) {
        // The dialog is dismissed before the permission request, so the request and any call run
        // against hostActivity rather than this dialog.
        dismiss()
        SCPermissionDelegate(hostActivity, object : SCPermissionDelegate.PermissionCallback {
            override fun onDenied() {

            }

            override fun onGranted() {
                hostActivity.makeCall("02100000000")
            }
        }).requestCallPhonePermission()
    }
}
