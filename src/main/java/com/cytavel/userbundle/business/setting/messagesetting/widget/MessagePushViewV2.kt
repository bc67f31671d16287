/*
 * Header view for the message settings list that opens a confirmation dialog when its push-setting
 * row is tapped. Each tap logs a click, builds a new dialog around a
 * MessageNotificationDialogView, shows it and logs the dialog display. Cancel only closes the
 * dialog. Confirm first forwards to the callback given through setCallback and then closes the
 * dialog.
 */
package com.cytavel.userbundle.business.setting.messagesetting.widget

import android.app.AlertDialog
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIDialogHelperV2
import com.cytavel.userbundle.business.setting.messagesetting.helper.MessageSettingTrackHelper

/**
 * 消息设置   --   头部
 * 最新的消息推送
 */
class MessagePushViewV2: LinearLayout {
    /**
     * Outer listener set by the hosting page. It is told only about confirm, never about cancel.
     */
    private var callback: MessageNotificationDialogView.OnClickCallback ?= null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setupView(context)
    }

    /**
     * Swallows any exception thrown while dismissing and prints its stack trace, so a failed
     * dismiss does not crash the click handler.
     */
    fun dismissSafely(dialog: AlertDialog){
        try {
            dialog.dismiss()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun setupView(context: Context){
        inflate(context, R.layout.view_message_push_header, this)

        findViewById<RelativeLayout>(R.id.new_message_push_setting_layout).setOnClickListener {
            MessageSettingTrackHelper.trackClick(resources.getString(R.string.user_message_setting_new_message_push_text),"")
            val content = resources.getString(R.string.user_message_push_view_content_text)
            val spanableDetail = SpannableString(content.trim())
            val colorSpanDetailTitle = ForegroundColorSpan(resources.getColor(R.color.user_message_setting_show_example_bg))
            // Colors characters 19 up to but not including 28 of the trimmed text. The text must
            // be at least 28 characters long, or setSpan throws.
            spanableDetail.setSpan(colorSpanDetailTitle, 19, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            val dialogContentView = MessageNotificationDialogView(context)

            // The dialog is built before setupView so that the button callbacks below can capture
            // it and dismiss it.
            val dialog = HMUIDialogHelperV2.ContentViewBuilder(context)
                .setCancelable(true)
                .setContentView(dialogContentView)
                .create()

            dialogContentView.setupView(
                title = resources.getString(R.string.user_message_notifications_setting_title),
                content = spanableDetail,
                blueBtnText = resources.getString(R.string.user_message_push_view_title_text),
                whiteBtnText = resources.getString(R.string.user_message_push_view_btn2_text),
                callback = object : MessageNotificationDialogView.OnClickCallback{
                    override fun onClickCancel() {
                        dismissSafely(dialog)
                    }

                    override fun onClickConfirm() {
                        // This refers to the view's own callback field, because the anonymous
                        // callback object has no member of that name.
                        callback?.onClickConfirm()
                        dismissSafely(dialog)
                    }
                }
            )
            dialog.show()
            MessageSettingTrackHelper.trackPushDialogShow()
        }
    }

    fun setCallback(callback: MessageNotificationDialogView.OnClickCallback){
        this.callback = callback
    }
}
