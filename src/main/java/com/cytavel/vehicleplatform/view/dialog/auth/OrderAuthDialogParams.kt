/*
 * Holds the settings a dialog is built from. The title and button text are required, and styling
 * resources are optional. It also carries agreement text with its colors and link, the checkbox
 * image and its starting state, and the list of item data.
 */
package com.cytavel.vehicleplatform.view.dialog.auth

import com.cytavel.majia.R

/**
 * Every property is a var, so a caller can change one after construction. Optional values stay
 * null unless given, and the button background falls back to a drawable resource.
 */
data class OrderAuthDialogParams(
        /**
         * 头部背景
         */
        var headBg: Int? = null,

        /**
         * 主标题
         */
        var mainTitleTxt: String,

        /**
         * 授权按钮
         */
        var positiveTxt: String,

        /**
         * 授权按钮背景
         */
        var positiveBg: Int = R.drawable.order_auth_gradient_green_12_radius,

        /**
         * 授权总说明文字
         */
        var authAgreementNoteTxt: String? = null,

        /**
         * 授权总说明文字颜色
         */
        var authAgreementNoteTxtColor: Int? = null,

        /**
         * 授权协议拼接文字
         */
        var authAgreementTxt: String? = null,

        /**
         * 授权协议拼接文字颜色
         */
         var authAgreementColor: Int? = null,

        /**
         * 授权协议 跳转链接
         */
        var authAgreementJumpUrl: String? = null,

        /**
         * 授权勾选框背景图
         */
        var checkBoxBg: Int? = null,

        /**
         * 授权勾选框是否勾选
         */
        var checkBoxChecked: Boolean = false,

        /**
         * item 数据列表
         */
        var itemData: List<ItemViewData>? = null
)
