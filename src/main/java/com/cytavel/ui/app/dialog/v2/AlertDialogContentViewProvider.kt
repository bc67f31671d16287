/*
 * Builds an alert dialog whose body is a view the caller supplies: the Builder stores that view
 * and hands it, with the inherited params, to a new provider.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.view.View
import com.cytavel.ui.app.dialog.HMUIAlertDialog

/** The body-text style with the caller's view in place of the text. */
class AlertDialogContentViewProvider(private val contentView: View?) : AlertDialogProvider1_2_4_X() {

    /**
     * With no view given, the parent's own content view is used.
     */
    override fun createContentView(context: Context): View? = contentView ?: super.createContentView(context)

    class Builder(context: Context) : AlertDialogProvider1_2_4_X.Builder(context) {
        private var contentView: View? = null

        fun setContentView(contentView: View) = apply { this.contentView = contentView }

        // The builder's params are assigned to the provider before the dialog receives it.
        override fun build(): HMUIAlertDialog =
            HMUIAlertDialog(context, AlertDialogContentViewProvider(contentView).apply { alertParams = this@Builder.params })
    }
}
