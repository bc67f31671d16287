/*
 * Builds two-button confirmation dialogs through HMUIDialogHelper and restyles them for the
 * security screens. buildDialog assembles and styles the dialog, and realShowDialog also shows it.
 * The public extensions on Activity and DialogFragment choose between returning an unshown dialog
 * and showing one at once.
 */
package com.cytavel.security.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider

/**
 * Returns the built dialog without showing it, so the caller decides when to call show().
 */
fun Activity.buildConfirmDialog(title:String?, content:String?, leftBtnText:String,rightBtnText:String,
                                cancelable:Boolean = true,
                                leftBtnClickListener: View.OnClickListener?,
                                rightBtnClickListener: View.OnClickListener?
): Dialog
{
    return buildDialog(this, title, content, leftBtnText, rightBtnText, cancelable, leftBtnClickListener, rightBtnClickListener)
}

private fun buildDialog(context: Context, title: String?,content: String?,leftBtnText: String,
                        rightBtnText: String,cancelable: Boolean = true,
                        negativeListener: View.OnClickListener?,positiveListener: View.OnClickListener?): Dialog{

    val builder = HMUIDialogHelper.Builder01(context).apply {
        // A null title or content becomes an empty string rather than being passed on.
        setMessage((title?:""))
        setTitle((content?:""))

        setButton(
            IDialogContentProvider.ButtonParams().apply {
                setText(leftBtnText)
                setStyle(0)
                // Dismissal is requested before the caller's listener runs; with a null listener
                // the button only dismisses.
                setOnClickListener { view ->
                    HMUIDialogHelper.dismiss3(view)
                    negativeListener?.onClick(view)
                }
            }
        )

        setButton(
            IDialogContentProvider.ButtonParams().apply {
                setText(rightBtnText)
                setStyle(0)
                setOnClickListener { view ->
                    HMUIDialogHelper.dismiss3(view)
                    positiveListener?.onClick(view)
                }

            }
        )
    }

    val dialog = builder.build()
    // Here cancelable only decides whether a touch outside the dialog dismisses it.
    dialog.setCanceledOnTouchOutside(cancelable)
    (dialog.findViewByTag<TextView>("tag_title_text_view"))?.apply {
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
    }
    (dialog.findViewByTag<Button>("tag_button_1"))?.apply {
        setTextColor(
            ContextCompat.getColor(
                context, R.color.sc_common_color_0088ff
            )
        )
        setBackgroundResource(R.drawable.sc_negative_button_blue_stroke)
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
    }
    (dialog.findViewByTag<Button>("tag_button_2"))?.apply {
        setBackgroundResource(R.drawable.sc_positive_button_blue_gradient)
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
    }

    return dialog
}

/**
 * Shows the dialog at once and returns it so the caller can dismiss it later.
 */
private fun realShowDialog(context: Context, title: String?,content: String?, leftBtnText: String,rightBtnText: String,
                           cancelable: Boolean = true, negativeListener: View.OnClickListener?, positiveListener: View.OnClickListener?) : Dialog{
    val realDialog = buildDialog(context, title, content, leftBtnText, rightBtnText, cancelable, negativeListener, positiveListener)
    realDialog.show()

    return realDialog
}

/**
 * Same as buildConfirmDialog, but the returned dialog is already visible.
 */
fun Activity.showPermissionConfirmDialog(title: String?,content: String?, leftBtnText: String,
                                         rightBtnText: String, cancelable: Boolean = true,
                                         leftBtnClickListener: View.OnClickListener?,
                                         rightBtnClickListener: View.OnClickListener?): Dialog{
    return realShowDialog(this, title, content, leftBtnText, rightBtnText, cancelable, leftBtnClickListener, rightBtnClickListener)
}

/**
 * Returns nothing and does nothing if the fragment has no context, for example when it is not
 * attached.
 */
fun DialogFragment.showPermissionConfirmDialog(title: String?,content: String?, leftBtnText: String,
                                               rightBtnText: String,cancelable: Boolean = true,
                                               negativeListener: View.OnClickListener?,
                                               positiveListener: View.OnClickListener?){
    val ctx = context?:return
    realShowDialog(ctx, title, content, leftBtnText, rightBtnText, cancelable, negativeListener, positiveListener)
}
