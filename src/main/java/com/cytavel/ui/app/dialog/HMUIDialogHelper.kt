package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.v2.AlertDialogContentViewProvider
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider1_2_4_X
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider5
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider6_7
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider8

/**
 * Builders of the numbered HMUI dialog styles over the dialog providers, as
 * [HMUIDialogHelperV2] names them: setMessage gives the dialog's heading and setTitle its body
 * text. Buttons are added in order with setButton; build() makes the dialog without showing it.
 */
class HMUIDialogHelper {

    companion object {

        /** The dialog a view of a built dialog (a button, say) belongs to, or null. */
        @JvmStatic
        fun getDialog(view: View): HMUIAlertDialog? = view.getTag(R.id.hmui_tag_dialog) as? HMUIAlertDialog

        /** Closes the dialog the view belongs to; a view of no dialog is ignored. */
        @JvmStatic
        fun dismiss(view: View) {
            getDialog(view)?.dismiss()
        }

        @JvmStatic
        fun dismiss2(view: View) = dismiss(view)

        @JvmStatic
        fun dismiss3(view: View) = dismiss(view)

        @JvmStatic
        fun dismissDialog(view: View) = dismiss(view)
    }

    /** Body text under a heading, buttons side by side. */
    open class Builder01(context: Context) {
        private val builder = AlertDialogProvider1_2_4_X.Builder(context)

        fun setTitle(charSequence: CharSequence) = apply { builder.setContentText(charSequence) }

        fun setMessage(charSequence: CharSequence) = apply { builder.setTitle(charSequence) }

        fun setButton(button: IDialogContentProvider.ButtonParams) = apply { builder.addButton(button) }

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

        fun build(): HMUIAlertDialog = builder.build()
    }

    class Builder02(context: Context) : Builder01(context)

    class Builder04(context: Context) : Builder01(context)

    /** Scrolling body text, a line of text ending in a link, and stacked buttons. */
    class Builder05(context: Context) {
        private val builder = AlertDialogProvider5.Builder(context)

        fun setTitle(charSequence: CharSequence) = apply { builder.setContentText(charSequence) }

        fun setMessage(charSequence: CharSequence) = apply { builder.setTitle(charSequence) }

        /** The line under the body: [first] plain, [last] a link to [onClickListener]. */
        fun setButtons(first: CharSequence, last: CharSequence, onClickListener: View.OnClickListener) =
            apply { builder.setProtocolText(first, last, onClickListener) }

        fun setButton(button: IDialogContentProvider.ButtonParams) = apply { builder.addButton(button) }

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

        fun build(): HMUIAlertDialog = builder.build()
    }

    /** An image above the body text. */
    class Builder06(context: Context) {
        private val builder = AlertDialogProvider6_7.Builder(context)

        fun setImage(imageDrawable: Drawable) = apply { builder.setImage(imageDrawable) }

        fun setTitle(charSequence: CharSequence) = apply { builder.setText(charSequence) }

        fun setMessage(charSequence: CharSequence) = apply { builder.setTitle(charSequence) }

        fun setButton(button: IDialogContentProvider.ButtonParams) = apply { builder.addButton(button) }

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

        fun build(): HMUIAlertDialog = builder.build()
    }

    /** Body text with an image under it. */
    class Builder08(context: Context) {
        private val builder = AlertDialogProvider8.Builder(context)

        fun setImage(imageDrawable: Drawable) = apply { builder.setImage(imageDrawable) }

        fun setTitle(charSequence: CharSequence) = apply { builder.setMessage(charSequence) }

        fun setMessage(charSequence: CharSequence) = apply { builder.setTitle(charSequence) }

        fun setButton(button: IDialogContentProvider.ButtonParams) = apply { builder.addButton(button) }

        fun addButton(button: IDialogContentProvider.ButtonParams) = setButton(button)

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

        fun build(): HMUIAlertDialog = builder.build()
    }

    /** A view of the caller's as the body. */
    class ContentViewBuilder(context: Context) {
        private val builder = AlertDialogContentViewProvider.Builder(context)

        fun setContentView(contentView: View) = apply { builder.setContentView(contentView) }

        fun setMessage(charSequence: CharSequence) = apply { builder.setTitle(charSequence) }

        fun setButton(button: IDialogContentProvider.ButtonParams) = apply { builder.addButton(button) }

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

        fun build(): HMUIAlertDialog = builder.build()
    }
}
