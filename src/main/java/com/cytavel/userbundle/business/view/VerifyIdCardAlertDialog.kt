/*
 * Alert dialog with a text input, a clear button, a close button and a confirm button that passes
 * the typed text to onClickConfirmBtnListener. The layout is inflated in the constructor but set
 * as content only in show(), which then sizes the window. setErrorText and setFirstSixText change
 * that same inflated view, so they work before or after the dialog is shown.
 */
package com.cytavel.userbundle.business.view

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.majia.R

class VerifyIdCardAlertDialog(context: Context) : AlertDialog(context) {

    private lateinit var rootView: View

    var onClickConfirmBtnListener: ((confirmInfo: String) -> Unit)? = null

    init {
        init()
    }

    /**
     * In portrait the width is the screen width minus 38dp on each side, otherwise a fixed 320dp;
     * for example, a 1080px screen at 3x density gives 1080 − 228 = 852px.
     */
    private fun adjustWindow() {
        window?.apply {
            val layoutParams = attributes
            layoutParams.dimAmount = 0.5f
            layoutParams.horizontalMargin = 0f
            val display = with(windowManager) {
                defaultDisplay
            }
            val point = Point()
            display?.getSize(point)
            layoutParams.width =
                    if (isScreenOrientationPortrait()) point.x - (context.resources.getDimensionPixelSize(
                            R.dimen.hmui_size_38dp) * 2)
                    else context.resources.getDimensionPixelSize(
                            R.dimen.hmui_size_320dp)
            attributes = layoutParams
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText bring up the soft keyboard inside
            // an AlertDialog.
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // Uses a transparent background, so only the layout's own shape shows.
            setBackgroundDrawable(ColorDrawable(0))
        }
    }

    private fun init() {
        val mInflater = LayoutInflater.from(context)
        rootView = mInflater
                .inflate(R.layout.activity_verify_id_card_dialog, null)
        initView(rootView)
        setCanceledOnTouchOutside(false)
    }

    private fun initView(rootView: View) {

        rootView.findViewById<TextView>(R.id.clearTv)
                .setOnClickListener { rootView.findViewById<EditText>(R.id.inputEdit).setText("") }

        rootView.findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            onClickConfirmBtnListener?.invoke(
                    rootView.findViewById<EditText>(R.id.inputEdit).text.toString())
        }

        rootView.findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            dismiss()
        }
    }

    private fun isScreenOrientationPortrait(): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Null or blank text hides the error line instead of showing it empty.
     */
    fun setErrorText(text: String?) {
        if (text.isNullOrBlank()) {
            rootView.findViewById<TextView>(R.id.errorTv).visibility = View.GONE
        }else {
            rootView.findViewById<TextView>(R.id.errorTv).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.errorTv).text = text
        }
    }


    /**
     * Caps the input at 18 minus the prefix length, so six shown characters leave 12 for the
     * input; blank text leaves the filter unchanged.
     */
    fun setFirstSixText(text : String?){
        if (text.isNullOrBlank()) return
        with(rootView.findViewById<TextView>(R.id.firstSixTv)){
            setText(text)
            rootView.findViewById<EditText>(R.id.inputEdit)
                .filters = arrayOf(InputFilter.LengthFilter(18 - length()))
        }
    }

    override fun show() {
        super.show()
        setContentView(rootView)
        adjustWindow()
    }
}
