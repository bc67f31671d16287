/*
 * Bottom-sheet confirmation dialog configured through chained setters that only store values in
 * fields. onViewCreated later copies those fields into the title, content and two button views of
 * its layout. The setters and isOutsideCancel therefore have to be called before the view is
 * created. Title and content are rendered as HTML and hidden when empty.
 */
package com.cytavel.eco_middle_business.widget

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.setVisible
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

class EcoBottomDialog : VehicleBaseDialog() {

    private var title: CharSequence = ""
    private var content: CharSequence = ""
    private var positiveButtonText: CharSequence = ""
    private var negativeButtonText: CharSequence = ""
    private var positiveButtonListener: ((DialogInterface) -> Unit)? = null
    private var negativeButtonListener: ((DialogInterface) -> Unit)? = null
    /**
     * Applied through setCanceledOnTouchOutside in onViewCreated; by default a tap outside cancels
     * the dialog.
     */
    private var isOutSideCancel: Boolean = true


    companion object {
        fun newInstance(): EcoBottomDialog = EcoBottomDialog()
    }

    fun setTitle(title: CharSequence): EcoBottomDialog {
        this.title = title
        return this
    }

    fun setContent(content: CharSequence): EcoBottomDialog {
        this.content = content
        return this
    }

    fun setPositiveButton(
        text: CharSequence,
        listener: ((DialogInterface) -> Unit)? = null
    ): EcoBottomDialog {
        this.positiveButtonText = text
        this.positiveButtonListener = listener
        return this
    }


    fun setNegativeButton(
        text: CharSequence,
        listener: ((DialogInterface) -> Unit)? = null
    ): EcoBottomDialog {
        this.negativeButtonText = text
        this.negativeButtonListener = listener
        return this
    }

    /**
     * 是否允许外部取消事件，，默认是true
     */
    fun isOutsideCancel(isOutSideCancel: Boolean) {
        // Returns Unit rather than this, so unlike the other setters it cannot be chained.
        this.isOutSideCancel = isOutSideCancel
    }


    override fun getContentViewId(): Int {
        return R.layout.eco_common_dialog_bottom
    }

    override fun getTheme(): Int {
        return R.style.AppTheme_Vehicle_BottomSheetDialog_Default
    }

    override fun useBottomSheet(): Boolean {
        return true
    }


    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the width is re-applied whenever the dialog comes back to the
        // foreground.
        this.setDialogWidth(1.0f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // TextUtils.isEmpty checks the raw text, so markup that renders to nothing still leaves
        // the view visible.
        getView()?.findViewById<TextView>(R.id.tvTitle)?.setVisible(!TextUtils.isEmpty(title))
        getView()?.findViewById<TextView>(R.id.tvTitle)?.text = Html.fromHtml(title.toString())
        getView()?.findViewById<TextView>(R.id.tvContent)?.setVisible(!TextUtils.isEmpty(content))
        getView()?.findViewById<TextView>(R.id.tvContent)?.text =
            Html.fromHtml(content.toString())
        getView()?.findViewById<TextView>(R.id.tvPositive)?.text = positiveButtonText
        getView()?.findViewById<TextView>(R.id.tvPositive)?.setOnClickListener {
            // invoke returns Unit, never null, so dismiss runs only when no listener was given. A
            // listener that should close the dialog must dismiss it itself.
            positiveButtonListener?.invoke(this) ?: dismiss()
        }
        getView()?.findViewById<TextView>(R.id.tvNegative)?.text = negativeButtonText
        getView()?.findViewById<TextView>(R.id.tvNegative)?.setOnClickListener {
            negativeButtonListener?.invoke(this) ?: dismiss()
        }
        setCanceledOnTouchOutside(isOutSideCancel)
    }

}
