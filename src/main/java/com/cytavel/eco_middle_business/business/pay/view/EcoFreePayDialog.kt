/*
 * A bottom-aligned dialog that shows an EcoPayEntity's titles and price and reports how it was
 * closed. newInstance puts the entity into the arguments, and onCreate reads it back before
 * onViewCreated fills the views. The confirm and dismiss callbacks are plain fields set by the
 * chainable setters after construction. Confirm only records the dismiss code and calls the
 * confirm callback. onDismiss later passes the recorded code to the dismiss callback.
 */
package com.cytavel.eco_middle_business.business.pay.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.eco_middle_business.business.pay.model.EcoPayEntity
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.utils.formatPrice
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

/**
 * desc: 免密支付弹窗
 */
class EcoFreePayDialog : VehicleBaseDialog() {

    private var entity: EcoPayEntity? = null
    /**
     * Stays MANUAL unless confirm was tapped, so the close icon and every other dismissal report
     * DISMISS_BY_MANUAL.
     */
    private var dismissCode = DismissCode.DISMISS_BY_MANUAL
    private var callback: ((dialog: DialogInterface) -> Unit)? = null

    override fun getContentViewId() = R.layout.eco_common_dialog_free_pay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast yields null when the key is missing or of another type, and then the texts
        // are left as the layout sets them.
        entity = arguments?.getSerializable(KEY_PAY_ENTITY) as? EcoPayEntity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        entity?.let {
            view.findViewById<TextView>(R.id.tvTitle).text = it.payMainTitle
            view.findViewById<TextView>(R.id.tvContent).text = it.paySubTitle
            // Both price texts format the same integer price, for example through the
            // eco_common_yuan string.
            view.findViewById<TextView>(R.id.tvPrice).text =
                getString(R.string.eco_common_yuan, formatPrice(it.price))
            view.findViewById<TextView>(R.id.tvConfirm).text =
                getString(R.string.eco_common_free_pay_yuan, formatPrice(it.price))
        }

        view.findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener { this@EcoFreePayDialog.dismiss() }
        view.findViewById<TextView>(R.id.tvConfirm)
            .setOnClickListener {
                dismissCode = DismissCode.DISMISS_BY_CONFIRM
                // Does not dismiss the dialog. The callback gets the dialog and may dismiss it,
                // and that dismissal then reports DISMISS_BY_CONFIRM.
                this@EcoFreePayDialog.callback?.invoke(this@EcoFreePayDialog)
            }
    }

    private var dismissCallBack: ((DismissCode) -> Unit)? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallBack?.invoke(dismissCode)
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so the window is aligned to the bottom each time the dialog
        // comes back.
        setDialogGravity(Gravity.BOTTOM)
        setDialogWidth(1f)
    }

    /**
     * Returns this so the setters can be chained after newInstance; passing null clears the
     * callback.
     */
    fun setConfirmCallback(callback: ((dialog: DialogInterface) -> Unit)? = null): EcoFreePayDialog {
        this.callback = callback
        return this
    }

    fun setDismissCallback(callback: ((dismissCode: DismissCode) -> Unit)? = null): EcoFreePayDialog {
        this.dismissCallBack = callback
        return this
    }

    companion object {
        private const val KEY_PAY_ENTITY = "key_pay_entity"
        fun newInstance(entity: EcoPayEntity): EcoFreePayDialog {
            return EcoFreePayDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_PAY_ENTITY, entity)
                }
            }
        }
    }
}
