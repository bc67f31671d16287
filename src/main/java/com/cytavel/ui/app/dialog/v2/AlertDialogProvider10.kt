/*
 * Provides dialog template 10: a top image above the inherited title, text and buttons. The root
 * has a transparent background. When showCloseButton is set, a centered close icon row replaces
 * the base close button. Builder stores the image and its click listener in the AlertParams
 * subclass, and build() passes those params to a new provider wrapped in HMUIAlertDialog.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.view.HMUINoDoubleOnClickListenerWrapper

/**
 * 弹窗模板10:
 * ```
 *    ┌──────────────────┐
 *    │                  │
 *    │                  │
 *    │                  │
 *    └──────────────────┘
 *    ● 标题
 *    ● 之前的文本内容
 *    ● 底部可选的自定义view
 *    ● 底部按钮区域 【取消】  【确定】
 * ```
 */
class AlertDialogProvider10 : BaseTopicAndButtonAlertDialogProviderV2() {

    /**
     * Casts the base params to this template's AlertParams; this holds when they come from
     * Builder.createParams and throws otherwise.
     */
    val alertParams10: AlertParams
        get() = alertParams as AlertParams

    /**
     * The image is filled from imageDrawable and keeps its aspect ratio through adjustViewBounds,
     * with a 30dp margin below it. Its click listener goes through the no-double-click wrapper,
     * and a null listener is passed through as is.
     */
    override fun createTopView(context: Context): View = ImageView(context).apply {
        tagView(this, "tag_content_edit_text_view")
        setImageDrawable(alertParams10.imageDrawable)
        setPadding(0, 0, 0, 0)
        adjustViewBounds = true
        setBackgroundColor(Color.WHITE)

        setOnClickListener(HMUINoDoubleOnClickListenerWrapper(alertParams10.imageClickListener))
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp)
        }
    }

    override fun applyLayoutPadding(
        context: Context,
        rootView: RelativeLayout,
        topView: View?,
        contentView: View?,
        bottomView: View?,
        closeView: View?,
    ) {
        // The base padding logic runs unchanged; only the root background is replaced afterwards.
        super.applyLayoutPadding(
            context,
            rootView,
            topView,
            contentView,
            bottomView,
            closeView,
        )
        // 设置背景为透明色
        rootView.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Returning null drops the base close button; this template builds its close control in
     * createButtonGroup instead.
     */
    override fun createCloseButton(context: Context): View? = null

    override fun createButtonGroup(context: Context): View? {
        // When showCloseButton is false there is no button group at all, so the dialog ends below
        // its content.
        return if (alertParams.showCloseButton) {
            //创建关闭按钮视图
            LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_HORIZONTAL

                val closeView = ImageView(context).apply {
                    tagView(this, "tag_button_close")
                    setImageResource(R.drawable.hmui_dialog_icon_close)
                }

                // The listener sits on the full-width row, not on the icon, so a tap anywhere
                // across the row dismisses; any exception from dismiss is printed and swallowed.
                setOnClickListener {
                    try {
                        dialog.dismiss()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                addView(closeView)

                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            }
        } else {
            null
        }
    }

    class AlertParams : BaseTopicAndButtonAlertDialogProviderV2.AlertParams() {
        var imageDrawable: Drawable? = null
        var imageClickListener: View.OnClickListener? = null
    }

    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProviderV2.Builder(context) {

        init {
            // Template 10 builders start with horizontal orientation.
            setOrientation(LinearLayout.HORIZONTAL)
        }

        /**
         * Returns this template's AlertParams, so the casts in imageDrawable and
         * imageClickListener succeed.
         */
        override fun createParams(): BaseTopicAndButtonAlertDialogProviderV2.AlertParams = AlertParams()

        /**
         * 弹窗顶部图片的drawable
         */
        fun imageDrawable(value: Drawable) = apply { (params as AlertParams).imageDrawable = value }

        /**
         * 弹窗顶部图片的点击事件
         */
        fun imageClickListener(value: View.OnClickListener) = apply {
            (params as AlertParams).imageClickListener = value
        }

        override fun build(): HMUIAlertDialog {
            return HMUIAlertDialog(context, AlertDialogProvider10().apply {
                alertParams = params
            })
        }

    }
}
