/*
 * Wraps the helper's stock two-button dialog in confirm-dialog calls that work from an Activity, a
 * DialogFragment or a plain Context, and adds a bottom tip sheet for a finished upload. Each
 * public confirm entry point forwards to showConfirmDialogInternal, which calls
 * buildConfirmDialogInternal and then shows the result. buildConfirmDialogInternal sets the text
 * and click handlers on the builder, builds the Dialog, and then restyles the title and both
 * buttons by looking them up by view tag. The restyling works only after build(), because that is
 * when the views exist.
 */
package com.cytavel.middle.securitycenter.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.dialog.SCBottomTipDialog
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider

/**
 * Returns the Dialog without showing it, so the caller decides when to call show(). The public
 * order is title then message, but the internal functions take message before title, so the
 * arguments are swapped here.
 */
fun Activity.buildConfirmDialog(title: String?, message: String?, leftBtnText: String, rightBtnText: String, touchOutside: Boolean = true, btnLeftClickListener: View.OnClickListener?, btnRightClickListener: View.OnClickListener?) =
    buildConfirmDialogInternal(
        this, message, title, leftBtnText, rightBtnText, touchOutside, btnLeftClickListener, btnRightClickListener
    )

fun Activity.showConfirmDialog(title: String?, message: String?, leftBtnText: String, rightBtnText: String, touchOutside: Boolean = true, btnLeftClickListener: View.OnClickListener?, btnRightClickListener: View.OnClickListener?) =
    showConfirmDialogInternal(
        this, message, title, leftBtnText, rightBtnText, touchOutside, btnLeftClickListener, btnRightClickListener
    )

fun DialogFragment.showConfirmDialog(title: String?, message: String?, leftBtnText: String, rightBtnText: String, touchOutside: Boolean = true, btnLeftClickListener: View.OnClickListener?, btnRightClickListener: View.OnClickListener?) {
    // When the fragment is detached the call returns quietly and no dialog is created.
    if (context == null) return
    showConfirmDialogInternal(context!!, message, title, leftBtnText, rightBtnText, touchOutside, btnLeftClickListener, btnRightClickListener)
}

fun showConfirmDialog(context: Context, title: String?, message: String?, leftBtnText: String, rightBtnText: String, touchOutside: Boolean = true, btnLeftClickListener: View.OnClickListener?, btnRightClickListener: View.OnClickListener?) =
    showConfirmDialogInternal(context, message, title, leftBtnText, rightBtnText, touchOutside, btnLeftClickListener, btnRightClickListener)

/** 创建并显示确认弹窗 */
private fun showConfirmDialogInternal(requireContext: Context, message: String?, title: String?, btnLeftText: String, btnRightText: String, touchOutside: Boolean = true, btnLeftClickListener: View.OnClickListener?, btnRightClickListener: View.OnClickListener?): Dialog = buildConfirmDialogInternal(requireContext, message, title, btnLeftText, btnRightText, touchOutside, btnLeftClickListener, btnRightClickListener).apply { show() }

/** 创建确认弹窗 */
private fun buildConfirmDialogInternal(requireContext: Context, message: String?, title: String?, btnLeftText: String, btnRightText: String, touchOutside: Boolean = true, btnLeftClickListener: View.OnClickListener?, btnRightClickListener: View.OnClickListener?): Dialog = HMUIDialogHelper.Builder01(requireContext).apply {
    setMessage(message ?: "")
    setTitle(title ?: "")
    // The first button added becomes the left one and the second the right one. The later lookups
    // assume this order through "tag_button_1" and "tag_button_2".
    setButton(IDialogContentProvider.ButtonParams().apply {
        setText(btnLeftText)
        setStyle(0)
        // HMUIDialogHelper.dismiss3 is called with the clicked view before the caller's listener
        // runs. A null listener still gets this call.
        setOnClickListener {
            HMUIDialogHelper.dismiss3(it)
            btnLeftClickListener?.onClick(it)
        }
    })
    setButton(IDialogContentProvider.ButtonParams().apply {
        setText(btnRightText)
        setStyle(0)
        setOnClickListener {
            HMUIDialogHelper.dismiss3(it)
            btnRightClickListener?.onClick(it)
        }
    })
}.build().apply {
    // These settings are applied to the built Dialog because they need its inflated views.
    setCanceledOnTouchOutside(touchOutside)
    // The !! throws if the helper's layout has no view with this tag, so renaming a tag in the
    // layout breaks every confirm dialog.
    val titleTextView = findViewByTag<TextView>("tag_title_text_view")!!
    titleTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    val button1TextView = findViewByTag<Button>("tag_button_1")!!
    // Only the left button gets an explicit text color. The right button keeps whatever color the
    // layout gives it and only changes its background and typeface.
    button1TextView.setTextColor(ContextCompat.getColor(requireContext, R.color.sc_common_color_0088ff))
    button1TextView.setBackgroundResource(R.drawable.sc_negative_button_blue_stroke)
    button1TextView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    val button2TextView = findViewByTag<Button>("tag_button_2")!!
    button2TextView.setBackgroundResource(R.drawable.sc_positive_button_blue_gradient)
    button2TextView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
}

/**底部上传完成弹窗*/
fun Context.showBottomUploadComplete(title: String?, subtitle: String?){
    // The sheet is a fragment and needs a fragment manager. A Context that is not an
    // AppCompatActivity, such as the application context, makes this return without showing
    // anything.
    val supportFragmentManager = (this as? AppCompatActivity)?.supportFragmentManager ?: return
    SCBottomTipDialog.Builder().apply {
        // A null title or subtitle falls back to the default upload-success strings, but an empty
        // string is shown as it is.
        this.title = title ?: this@showBottomUploadComplete.getString(R.string.sc_safe_guarantee_upload_success)
        this.subtitle = subtitle ?: this@showBottomUploadComplete.getString(R.string.sc_safe_guarantee_upload_success_subtitle)
        setRightButton(this@showBottomUploadComplete.getString(R.string.sc_i_have_known)) {
        }
    }.build().apply {
        // The sheet is shown only when isDialogShowing() reports false.
        if (!isDialogShowing()) {
            show(supportFragmentManager)
        }
    }
}

/** The confirm dialog for a fragment, with the negative (left) and positive (right) buttons' actions. */
fun DialogFragment.showConfirmDialogFragment(title: String?, subTitle: String?, negative: String, positive: String,
                                             isCanceledOnTouchOutside: Boolean = true,
                                             onNegativeClick: ((View) -> Unit)? = null,
                                             onPositiveClick: ((View) -> Unit)? = null) {
    // Each Kotlin lambda is wrapped as a View.OnClickListener, and a null lambda stays null, so
    // that button runs only the helper's own click handling.
    showConfirmDialog(title, subTitle, negative, positive, isCanceledOnTouchOutside,
        onNegativeClick?.let { View.OnClickListener(it) }, onPositiveClick?.let { View.OnClickListener(it) })
}
