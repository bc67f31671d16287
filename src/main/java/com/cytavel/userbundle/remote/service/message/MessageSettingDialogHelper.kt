/*
 * Creates a cancelable dialog, without showing it, whose content is a
 * MessageNotificationDialogView. The view is filled with a title, the body text, two button labels
 * and the caller's click callback.
 */
package com.cytavel.userbundle.remote.service.message

import android.content.Context
import android.text.SpannableString
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.app.dialog.HMUIDialogHelperV2
import com.cytavel.userbundle.business.setting.messagesetting.widget.MessageNotificationDialogView

fun createMessageSettingDialog(context: Context, callback: MessageNotificationDialogView.OnClickCallback): HMUIAlertDialog {
    // The body string is trimmed and wrapped in a SpannableString before setupView receives it.
    val finalStr = context.resources.getString(R.string.user_homepage_message_dialog_content_text).trim()
    val content = SpannableString(finalStr)
    val dialogView = MessageNotificationDialogView(context)
    val createDialog = HMUIDialogHelperV2.ContentViewBuilder(context)
        .setCancelable(true)
        .setContentView(dialogView).create()

    val title = context.resources.getString(R.string.user_homepage_message_dialog_title_text)
    val blueButtonText = context.resources.getString(R.string.user_homepage_message_dialog_blue_btn_text)
    val whiteButtonText = context.resources.getString(R.string.user_homepage_message_dialog_white_btn_text)

    dialogView.setupView(title, content, blueButtonText, whiteButtonText, callback)

    return createDialog
}
