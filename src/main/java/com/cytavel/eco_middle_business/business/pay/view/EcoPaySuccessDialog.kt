/*
 * Shows a payment result dialog with an amount and a close icon. newInstance puts the amount into
 * the fragment arguments, onCreate reads it back into the amount field, and onViewCreated formats
 * it into the content text. The dialog is anchored to the bottom of the screen, and the close icon
 * dismisses it.
 */
package com.cytavel.eco_middle_business.business.pay.view

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.utils.formatAmount
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

class EcoPaySuccessDialog : VehicleBaseDialog() {

    private var amount = 0

    override fun getContentViewId() = R.layout.eco_common_dialog_pay_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the key is missing or there are no arguments, the amount falls back to 0, so the
        // dialog still shows a formatted zero.
        amount = arguments?.getInt(KEY_PAY_AMOUNT) ?: 0
    }

    override fun onResume() {
        super.onResume()
        setDialogGravity(Gravity.BOTTOM)
        setDialogWidth(1f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The amount is run through formatAmount first, and the result fills the string resource
        // template.
        requireView().findViewById<TextView>(R.id.tvContent).text =
            getString(R.string.eco_common_amount_yuan, formatAmount(amount))
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        private const val KEY_PAY_AMOUNT = "key_pay_amount"

        fun newInstance(amount: Int): EcoPaySuccessDialog {
            val dialog = EcoPaySuccessDialog()
            val bundle = Bundle()
            bundle.putInt(KEY_PAY_AMOUNT,amount)
            dialog.arguments = bundle
            return dialog
        }
    }
}
