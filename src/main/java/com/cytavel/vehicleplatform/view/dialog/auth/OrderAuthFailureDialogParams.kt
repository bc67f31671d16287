/*
 * Holds the texts, colours, background resources and style objects that OrderAuthFailureDialog
 * reads when it builds its view, with defaults for the title, body, positive label and both button
 * backgrounds. Each set...Style method turns one incoming style object into these fields using the
 * base class's createDrawable or createBtnParams. A null argument leaves the current values
 * untouched, except in setMaskStyle.
 */
package com.cytavel.vehicleplatform.view.dialog.auth

import android.graphics.drawable.Drawable

import com.cytavel.majia.R
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Box
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.ButtonListData
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.DialogText
import com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data.Mask

class OrderAuthFailureDialogParams : OrderDialogBaseParams() {

    var mainTitleTxt: String? = "认证失败"
    var mainTitleAttrs: DialogText? = null

    var contentTxt: String? = "行驶证、车辆信息未通过审核"
    var contentAttrs: DialogText? = null

    var positiveTxt: String? = "查看原因"
    var positiveBg: Int = R.drawable.order_auth_green_border_12_radius
    var positiveTxtColor: Int? = null
    var positiveAttrs: OrderDialogBtnParams? = null

    var negativeTxt: String? = null
    var negativeBg: Int? = R.drawable.order_auth_gradient_green_12_radius
    var negativeTxtColor: Int? = R.color.vehicle_color_ffffffff
    var negativeAttrs: OrderDialogBtnParams? = null

    var boxBg: Drawable? = null
    var mask: Mask? = null

    fun setBoxStyle(style: Box?) {
        style?.let {
            // Fill colour, border width, border colour and corner radius come from the Box; the
            // second argument is passed as null.
            boxBg = createDrawable(
                style.color,
                null,
                style.borderWidth,
                style.borderColor,
                style.cornerRadius
            )
        }
    }

    fun setTitleStyle(style: DialogText?) {
        style?.let {
            // A missing text becomes "", so the dialog hides the title rather than showing the
            // default.
            mainTitleTxt = style.text ?: ""
            mainTitleAttrs = style
        }
    }

    fun setContentStyle(style: DialogText?) {
        style?.let {
            contentTxt = style.text ?: ""
            contentAttrs = style
        }
    }

    fun setPositiveBtnStyle(style: ButtonListData?) {
        style?.let {
            // A null title clears the default label, after which the dialog keeps the layout's
            // text.
            positiveTxt = style.title
            //设置背景
            positiveAttrs = createBtnParams(it)
        }
    }

    fun setNegativeBtnStyle(style: ButtonListData?) {
        style?.let {
            negativeTxt = style.title
            //设置背景
            negativeAttrs = createBtnParams(it)
        }
    }

    fun setMaskStyle(style: Mask?) {
        // Unlike the other setters, null clears any earlier mask, so show then leaves the dim
        // amount unchanged.
        mask = style
    }
}
