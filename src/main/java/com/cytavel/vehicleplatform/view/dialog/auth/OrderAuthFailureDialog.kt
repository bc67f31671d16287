/*
 * Shows an order-authentication failure dialog whose title, body, two buttons, box background and
 * close area are all filled from the mutable OrderAuthFailureDialogParams held in config. The
 * IDialog setters only forward style data into config, and setView reads config once when the view
 * is created, so styles and texts must be set before the dialog is shown. Button and close taps
 * pass through runDelayed and then hand the dialog to the caller's listener; nothing here
 * dismisses it on a tap. onResume sets the width from scale, and show applies the mask's dim
 * amount.
 */
package com.cytavel.vehicleplatform.view.dialog.auth

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.runDelayed
import com.cytavel.support.kotlin.extensions.toggle
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.IDialog
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Box
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ButtonListData
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.DialogText
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Mask

class OrderAuthFailureDialog : VehicleBaseDialog(), IDialog {

    /**
     * Read only in setView to toggle close_root, so changing it after the view exists has no
     * effect.
     */
    var isShowClose = true
    var canceledOutside = false
    /**
     * Receives this dialog when the close area is tapped; deciding whether to dismiss is left to
     * the listener.
     */
    var isShowCloseListener: ((DialogInterface) -> Unit)? = null
    var negativeButtonListener: ((DialogInterface) -> Unit)? = null
    var positiveButtonListener: ((DialogInterface) -> Unit)? = null
    var userDismissListener: (() -> Unit)? = null

    /**
     * Created on first use by setView, so a dialog whose view is never built never creates it.
     */
    private val styleUtils: DialogStyleUtils by lazy { DialogStyleUtils() }

    /**
     * Fraction handed to setDialogWidth on every resume, so the width is reapplied each time the
     * dialog returns to the foreground.
     */
    var scale: Float = 0.85f
    var config: OrderAuthFailureDialogParams = OrderAuthFailureDialogParams()

    override fun getContentViewId() = R.layout.order_auth_dialog_failure

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
    }

    private fun setContentTxt() {
        // Null or blank text hides the view; setContentStyle stores "" when its DialogText has no
        // text, which hides the body instead of keeping the default.
        if (config.contentTxt.isNullOrBlank()) {
            view?.findViewById<TextView>(R.id.tvContent)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tvContent)?.text = config.contentTxt
            // Styling is applied only when the text is shown, and all attributes are null when no
            // DialogText was set.
            styleUtils.setTextStyle(
                config.contentAttrs?.color,
                config.contentAttrs?.intColor,
                config.contentAttrs?.size,
                config.contentAttrs?.weight,
                requireView().findViewById(R.id.tvContent)
            )
        }
    }

    private fun setTitle() {
        if (config.mainTitleTxt.isNullOrBlank()) {
            view?.findViewById<TextView>(R.id.tvMainTitle)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tvMainTitle)?.text = config.mainTitleTxt
            styleUtils.setTextStyle(
                config.mainTitleAttrs?.color,
                config.mainTitleAttrs?.intColor,
                config.mainTitleAttrs?.size,
                config.mainTitleAttrs?.weight,
                requireView().findViewById(R.id.tvMainTitle)
            )
        }
    }

    private fun setView() {
        setTitle()

        setContentTxt()

        view?.findViewById<TextView>(R.id.btPositive)?.apply {
            // A null label, as left by setPositiveBtnStyle when the title is null, keeps the
            // layout's own text.
            config.positiveTxt?.let { text = it }
            setOnClickListener { runDelayed { positiveButtonListener?.let { it(this@OrderAuthFailureDialog) } } }
            // The int colour comes from positiveTxtColor, while the string colour, size and weight
            // come from positiveAttrs.
            styleUtils.setTextStyle(
                config.positiveAttrs?.txtColorString,
                config.positiveTxtColor,
                config.positiveAttrs?.txtSize,
                config.positiveAttrs?.weight,
                this
            )
            styleUtils.setBgStyle(config.positiveBg, config.positiveAttrs?.bgDrawable, this)
        }

        view?.findViewById<TextView>(R.id.btNegative)?.apply {
            config.negativeTxt?.let { text = it }
            setOnClickListener { runDelayed { negativeButtonListener?.let { it(this@OrderAuthFailureDialog) } } }
            styleUtils.setTextStyle(
                config.negativeAttrs?.txtColorString,
                config.negativeTxtColor,
                config.negativeAttrs?.txtSize,
                config.negativeAttrs?.weight,
                this
            )
            styleUtils.setBgStyle(config.negativeBg, config.negativeAttrs?.bgDrawable, this)
        }
        // The box only gets a drawable background, which stays null unless setBoxStyle received a
        // non-null Box.
        styleUtils.setBgStyle(null, config.boxBg, view?.findViewById(R.id.box))

        setCanceledOnTouchOutside(canceledOutside)
        // Visibility and click handling both look up close_root again; either is skipped if the
        // view is null.
        view?.findViewById<FrameLayout>(R.id.close_root)?.toggle(isShowClose)
        view?.findViewById<FrameLayout>(R.id.close_root)?.setOnClickListener { runDelayed { isShowCloseListener?.let { it(this@OrderAuthFailureDialog) } } }
    }

    override fun setBoxStyle(style: Box?) {
        config.setBoxStyle(style)
    }

    override fun setTitleStyle(style: DialogText?) {
        config.setTitleStyle(style)
    }

    override fun setContentStyle(style: DialogText?) {
        config.setContentStyle(style)
    }

    override fun setPositiveBtnStyle(style: ButtonListData?) {
        config.setPositiveBtnStyle(style)
    }

    override fun setNegativeBtnStyle(style: ButtonListData?) {
        config.setNegativeBtnStyle(style)
    }

    override fun setMaskStyle(style: Mask?) {
        config.setMaskStyle(style)
    }

    override fun onResume() {
        super.onResume()
        setDialogWidth(scale)
    }

    override fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager)
        // Dim is applied after the base show and only if a window exists; a mask alpha of 0.5
        // gives half dimming.
        config.mask?.alpha?.let { dialog?.window?.setDimAmount(it.toFloat()) }
    }

    override fun dismissDialog() {
        // The listener runs before the dialog is dismissed, so it still sees the dialog as shown.
        userDismissListener?.invoke()
        super.dismiss()
    }

}
