/*
 * Dialog with an optional title, optional content text, one positive button and an optional close
 * button, all styled from config. The IDialog set*Style methods only copy style data into config,
 * so they must run before the view is created. onViewCreated then calls setView, which reads
 * config once. show applies the mask dim, and onResume re-applies the width. The positive button
 * and close button both fall back to dismissDialog when no listener is set.
 */
package com.cytavel.vehicleplatform.view.dialog.auth

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.showIf
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.IDialog
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Box
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ButtonListData
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.DialogText
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Mask

class OrderAuthCheckingDialog : VehicleBaseDialog(), IDialog {
    /**
     * Applied to isCanceledOnTouchOutside in setView, so it must be set before the view is
     * created.
     */
    var canceledOutside: Boolean = false

    /**
     * Passed to setDialogWidth on every onResume.
     */
    var scale = 0.85f
    var isShowClose = false
    var userDismissListener: (() -> Unit)? = null
    var positiveButtonListener: ((dialog: DialogInterface) -> Unit)? = null
    var isShowCloseListener: ((dialog: DialogInterface) -> Unit)? = null
    var config = OrderAuthCheckingDialogParams()

    override fun getContentViewId(): Int {
        return R.layout.order_auth_dialog_checking
    }

    private val styleUtils by lazy { DialogStyleUtils() }

    override fun onResume() {
        super.onResume()
        super.setDialogWidth(scale)
    }

    /**
     * Only dismissals routed through here notify userDismissListener; the listener runs before the
     * dialog is dismissed.
     */
    override fun dismissDialog() {
        userDismissListener?.invoke()
        super.dismiss()
    }

    override fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager)
        // Runs only when a mask with an alpha was set through setMaskStyle; the alpha is converted
        // to a float window dim amount.
        config.mask?.alpha?.let { alpha ->
            dialog?.window?.setDimAmount(alpha.toFloat())
        }
    }

    private fun setBtn() {
        view?.findViewById<TextView>(R.id.btPositiveSingleLong)?.apply {
            // A null button text hides the button and skips its listener and styling. The default
            // text is non-null, so the button shows unless a style clears it.
            if (config.positiveTxt == null) {
                visibility = View.GONE
                return
            }
            text = config.positiveTxt
            setOnClickListener {
                throttleClick {
                    // A set listener replaces the default dismiss, so it must dismiss the dialog
                    // itself if needed.
                    if (positiveButtonListener != null) {
                        positiveButtonListener?.invoke(this@OrderAuthCheckingDialog)
                    } else {
                        dismissDialog()
                    }
                }
            }
            // Both the string colour from positiveAttrs and the colour resource positiveTxtColor
            // go to DialogStyleUtils, along with size and weight.
            styleUtils.setTextStyle(
                config.positiveAttrs?.txtColorString,
                config.positiveTxtColor,
                config.positiveAttrs?.txtSize,
                config.positiveAttrs?.weight,
                this
            )
            // The background likewise receives both the resource positiveBtnBg and any drawable
            // from positiveAttrs.
            styleUtils.setBgStyle(
                config.positiveBtnBg,
                config.positiveAttrs?.bgDrawable,
                this
            )
        }
    }

    private fun setContentTxt() {
        // Content text is hidden when setContentStyle supplied a null text.
        if (config.contentTxt == null) {
            view?.findViewById<TextView>(R.id.tvContent)?.visibility = View.GONE
            return
        }

        view?.findViewById<TextView>(R.id.tvContent)?.apply {
            text = config.contentTxt
            styleUtils.setTextStyle(
                config.contentAttrs?.color,
                config.contentAttrs?.intColor,
                config.contentAttrs?.size,
                config.contentAttrs?.weight,
                this
            )
        }
    }

    override fun setContentStyle(param: DialogText?) {
        config.setContentStyle(param)
    }


    override fun setTitleStyle(param: DialogText?) {
        config.setTitleStyle(param)
    }

    /**
     * Ignored: this dialog has no negative button.
     */
    override fun setNegativeBtnStyle(param: ButtonListData?) {
    }

    override fun setPositiveBtnStyle(param: ButtonListData?) {
        config.setPositiveBtnStyle(param)
    }

    override fun setMaskStyle(param: Mask?) {
        config.setMaskStyle(param)
    }

    override fun setBoxStyle(param: Box?) {
        config.setBoxStyle(param)
    }

    private fun setTitle() {
        // mainTitleTxt defaults to null, so the title stays hidden unless setTitleStyle supplies
        // text.
        if (config.mainTitleTxt == null) {
            view?.findViewById<TextView>(R.id.tvMainTitle)?.visibility = View.GONE
            return
        }

        view?.findViewById<TextView>(R.id.tvMainTitle)?.apply {
            text = config.mainTitleTxt
            styleUtils.setTextStyle(
                config.mainTitleAttrs?.color,
                config.mainTitleAttrs?.intColor,
                config.mainTitleAttrs?.size,
                config.mainTitleAttrs?.weight,
                this
            )
        }
    }

    private fun setView() {
        //设置title
        setTitle()
        //设置内容
        setContentTxt()
        //设置按钮
        setBtn()
        // The box background is only the drawable built by setBoxStyle; with no box style, null is
        // passed for both.
        styleUtils.setBgStyle(null, config.boxBg, view?.findViewById(R.id.box))

        //点击dialog外部关闭布局
        isCanceledOnTouchOutside = canceledOutside

        // The click listener is attached even when isShowClose hides the close area.
        view?.findViewById<FrameLayout>(R.id.close_root)?.let {
            it.showIf(isShowClose)
            view?.findViewById<FrameLayout>(R.id.close_root)?.setOnClickListener {
                throttleClick {
                    if (isShowCloseListener != null) {
                        isShowCloseListener?.invoke(this)
                    } else {
                        dismissDialog()
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, so the base dialog's setup is done before the views are
        // filled.
        setView()
    }
}
