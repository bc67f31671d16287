/*
 * Shows a centered advert dialog with one image and a close button. The nested Builder collects a
 * click listener and an image drawable. Its create() hands the builder to newInstance, which
 * attaches it to the new dialog. initViews inflates the layout and wires both clicks to dismiss
 * the dialog. initParams then places the builder's drawable into the image, which works only once
 * rootView exists.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.dialog.view

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.cytavel.advertbundle.operationdialog.basedialog.ActionBaseDialog
import com.cytavel.advertbundle.operationdialog.basedialog.AdBuilder
import com.cytavel.advertbundle.operationdialog.basedialog.AdDialogChangedListener
import com.cytavel.advertbundle.view.AdvertImageView
import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener

class AdHomePageDialog(context: Context) : ActionBaseDialog(Gravity.CENTER, true, context) {

    /**
     * Chained setters return this, so calls end with create(); both fields stay null if their
     * setters are never called.
     */
    class Builder(context: Context) : AdBuilder(context) {

        var clickListener: NoDoubleClickListener? = null

        var drawable: Drawable? = null

        fun setClick(clickListener: NoDoubleClickListener): Builder {
            this.clickListener = clickListener
            return this
        }

        fun setImageDrawable(drawable: Drawable): Builder {
            this.drawable = drawable
            return this
        }

        override fun create(): AdHomePageDialog {
            return AdHomePageDialog.newInstance(this)
        }

    }

    /**
     * Held by this instance only: set by newInstance to the builder passed for this dialog.
     */
    private var builder: Builder? = null

    companion object {

        @JvmStatic
        fun newInstance(builder: Builder): AdHomePageDialog {
            // The builder is attached only after the constructor finishes, so any code that runs
            // during construction still sees it as null.
            return AdHomePageDialog(builder.context).also { it.builder = builder }
        }
    }

    override fun getDialogChangedListener(): AdDialogChangedListener? {
        // Returns null until newInstance has attached a builder.
        return builder?.adDialogChangedListener
    }

    override fun initViews(): View {
        val view = View.inflate(builder?.context, R.layout.ad_dialog_home_page, null) as View

        // NoDoubleClickListener is used here so that repeated taps are filtered out by the
        // listener's own logic.
        view.findViewById<AdvertImageView>(R.id.actionDialogImage).setOnClickListener(object : NoDoubleClickListener(){
            override fun onNoDoubleClick(v: View) {
                // The caller's listener runs before the dismiss; with no listener set, a tap only
                // closes the dialog.
                builder?.clickListener?.onClick(v)
                dismiss()
            }
            })

        view.findViewById<AppCompatImageView>(R.id.actionDialogClose).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                dismiss()
            }

        })
        return view
    }

    override fun initParams() {
        // A null builder or drawable passes null to setImageDrawable.
        rootView?.findViewById<AdvertImageView>(R.id.actionDialogImage)?.setImageDrawable(builder?.drawable)
    }

    /**
     * Left empty, so no extra settings are applied to the underlying Dialog.
     */
    override fun setupDialogConfig(dialog: Dialog?) {
    }

}
