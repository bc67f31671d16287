/*
 * A bottom-sheet dialog that shows the user's stored phone number before a call, with buttons to
 * confirm, change the number, close or cancel. The constructor's callback runs on confirm,
 * followed by dismiss. Change-number routes away and dismisses, while close and cancel only
 * dismiss. Everything in onViewCreated depends on phoneNumber being non-null; with no stored
 * number, none of the buttons get listeners. The view lookups are dereferenced directly, so the
 * layout must contain every id used.
 */
package com.cytavel.eco_middle_business.business.phone.dialog

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

class CallDriverDialogGray(comfireCallback: ((view: View) -> Unit)? = null) : VehicleBaseDialog() {

    /**
     * Captured at construction time from the user database.
     */
    var phoneNumber = DBAccessor.getInstance()?.getUserDBAccessor()?.getPhoneNumber()

    var confirmCallback: ((view: View) -> Unit)? = comfireCallback


    override fun getContentViewId(): Int = R.layout.eco_dialog_call_confirm_gray

    override fun useBottomSheet(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        phoneNumber?.let {
            val phoneLength = it.trim().length
            // An 11-character trimmed number is shown as 3-4-4 groups, e.g. 13812345678 becomes
            // "138 1234 5678". Any other length keeps the layout's own tip text.
            if (phoneLength == 11) {
                var headNumber = it.substring(0, 3)
                var middleNumber = it.substring(3, 7)
                var footNumber = it.substring(7, 11)
                // The field is replaced with the spaced string, so later reads of phoneNumber see
                // the formatted value.
                phoneNumber = "$headNumber $middleNumber $footNumber"
                requireView().findViewById<TextView>(R.id.tvPhoneTipGray).text = Html.fromHtml(
                    getString(
                        R.string.eco_passenger_phone_tip_gray,
                        phoneNumber
                    )
                )
            }

            requireView().findViewById<TextView>(R.id.tvModifyPhoneGray)
                .setOnClickListener(this::onChangeMobileClick)

            requireView().findViewById<TextView>(R.id.tvCallGray)
                .setOnClickListener(this::onConfirmClick)
            requireView().findViewById<ImageView>(R.id.imCloseGray)
                .setOnClickListener(this::onCloseClick)
            requireView().findViewById<TextView>(R.id.imCancelGray)
                .setOnClickListener(this::onCancelClick)
        }
    }

    private fun onChangeMobileClick(view: View) {
        HelloRouter.navigate(activity, "/user/changeMobile")
        dismiss()
    }

    /**
     * Invokes the caller's callback first and then closes the dialog, whether or not a callback
     * was supplied.
     */
    private fun onConfirmClick(view: View) {
        confirmCallback?.invoke(view)
        this.dismiss()
    }

    private fun onCloseClick(view: View) {
        this.dismiss()
    }

    private fun onCancelClick(view: View) {
        this.dismiss()
    }
}
