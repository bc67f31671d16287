/*
 * Holds the values OrderAuthCheckingDialog reads to fill its views, with a default button label,
 * content text, button text colour and button background. The set* methods overwrite these from
 * style data classes. A null argument leaves the values unchanged, except in setMaskStyle, which
 * stores null.
 */
package com.cytavel.vehicleplatform.view.dialog.auth

import android.graphics.drawable.Drawable
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Box
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ButtonListData
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.DialogText
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Mask

class OrderAuthCheckingDialogParams : OrderDialogBaseParams() {
    var positiveTxt: String? = "我知道了"
    var contentTxt: String? = "您的认证资料将在2个工作日内完成审核"

    var positiveTxtColor: Int? = R.color.vehicle_color_ffffffff
    var positiveBtnBg: Int? = R.drawable.order_auth_gradient_green_12_radius

   var mainTitleTxt: String? = null
    var mainTitleAttrs: DialogText? = null

    var positiveAttrs: OrderDialogBtnParams? = null
    var contentAttrs: DialogText? = null

    var mask: Mask? = null
    var boxBg: Drawable? = null

    fun setPositiveBtnStyle(positiveBtn: ButtonListData?) {
        positiveBtn?.let {
            // The button title replaces the default label; if it is null, the dialog hides the
            // button.
            positiveTxt = it.title
            positiveAttrs = createBtnParams(it)
        }
    }

    fun setTitleStyle(titleStyle: DialogText?) {
        titleStyle?.let {
            // Text and style are stored together; a null text keeps the title hidden.
            mainTitleTxt = it.text
            mainTitleAttrs = it
        }
    }

    fun setContentStyle(contentStyle: DialogText?) {
        contentStyle?.let {
            // A style with null text hides the content, even though the default text is non-null.
            contentTxt = it.text
            contentAttrs = it
        }
    }


    fun setMaskStyle(mask: Mask?) {
        this.mask = mask
    }

    fun setBoxStyle(box: Box?) {
        box?.let {
            // Builds the box background from the box colour, border width, border colour and
            // corner radius, passing null for the second parameter.
            boxBg = createDrawable(
                it.color,
                null,
                it.borderWidth,
                it.borderColor,
                it.cornerRadius
            )
        }
    }
}
