/*
 * Shows a dialog asking the user to sign for balance payment, and starts the signing flow when
 * they confirm. showSignDialog builds the dialog, fills its content view from a JSON list of
 * styled text segments using buildContentText, and wires both buttons. Only the confirm button
 * reaches startSign, which passes the caller's success and failure callbacks to HelloAllPay.sign
 * through ReallyStartSignListener. Both buttons dismiss the dialog first, then report their own
 * label to onGoSignClick.
 */
package com.cytavel.allpay.paycomponent.helper

import android.app.Activity
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.widget.TextView
import com.cytavel.allpay.HelloAllPay
import com.cytavel.allpay.sign.model.entity.BalanceSignContentTextModel
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.allpay.utils.SpannableString.SpannableStringUtil
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider

class BalanceSignHelper(context: Activity) {


    var activity: Activity = context

    /**
     * Parses the JSON as a list of BalanceSignContentTextModel and appends each non-blank segment
     * in order, applying its color and bold flag. Any exception, such as a color string that
     * Color.parseColor rejects, stops processing and returns the segments appended so far. Null
     * JSON, or JSON that cannot be parsed, gives empty text.
     */
    private fun buildContentText(json: String?): SpannableStringBuilder {
        val textArray = SpannableStringUtil.getBuilder("")
        try {
            json?.let {
                val contentTextModels = JsonUtils.fromJsonList<BalanceSignContentTextModel>(json, BalanceSignContentTextModel::class.java)
                if (!contentTextModels.isNullOrEmpty()) {
                    contentTextModels.forEach { textModel ->
                        if (!textModel.text.isNullOrBlank()) {
                            textArray.append(textModel.text!!)
                            if (!textModel.color.isNullOrBlank())
                                textArray.setForegroundColor(Color.parseColor(textModel.color))
                            if (textModel.bold) {
                                textArray.setBold()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return textArray.create()
    }

    fun showSignDialog(
            actionOrigin: String,
            contentText: String,
            title: String?,
            onSuccess: () -> Unit,
            onFailed: (Int, String) -> Unit,
            onGoSignClick: (String) -> Unit
    ) {

        // When title is null or empty, the message falls back to the same string resource used as
        // the dialog title.
        var content = activity.getString(R.string.all_pay_balance_sign_title)
        if (!TextUtils.isEmpty(title)) {
            content = title!!
        }
        val builder = HMUIDialogHelper.Builder02(activity)
        builder.setMessage(content)
        builder.setTitle(activity.getString(R.string.all_pay_balance_sign_title))
        val cancelButton = IDialogContentProvider.ButtonParams()
        cancelButton.setText(activity.getString(R.string.all_pay_cancel))
        cancelButton.setType(1)
        cancelButton.setOnClickListener { dialog ->
            HMUIDialogHelper.dismiss3(dialog)
            // Cancel also calls onGoSignClick, passing the cancel label, so the caller can tell
            // which button was pressed by its text.
            onGoSignClick(cancelButton.getText().toString())
        }
        builder.setButton(cancelButton)

        val confirmButton = IDialogContentProvider.ButtonParams()
        confirmButton.setText(activity.getString(R.string.all_pay_go_to_sign))
        confirmButton.setType(0)
        confirmButton.setOnClickListener { dialog ->
            HMUIDialogHelper.dismiss3(dialog)
            // Signing starts before onGoSignClick is reported; its outcome arrives later through
            // onSuccess or onFailed.
            startSign(actionOrigin, onSuccess, onFailed)
            onGoSignClick(confirmButton.getText().toString())
        }
        builder.setButton(confirmButton)
        val dialog = builder.build()
        dialog.setCanceledOnTouchOutside(false)
        // The content TextView is found by its tag, and its text is replaced with the styled
        // content built from contentText before the dialog is shown.
        val textContent = dialog.findViewByTag<TextView>("tag_content_text_view") as TextView
        textContent.setText(buildContentText(contentText))
        dialog.show()
    }

    private fun startSign(actionOrigin: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
        HelloAllPay.sign(activity, actionOrigin,
                ReallyStartSignListener(onSuccess, onFailed))

    }
}
