package com.cytavel.bundlelibrary.business.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A plain loading dialog: a spinner over a message that can change while it shows. */
class LoadingDialog(context: Context) : Dialog(context) {
    private var message: String? = null
    private var messageView: TextView? = null

    fun setMessage(message: String?) {
        this.message = message
        messageView?.text = message
    }

    /** Builds the content; call before show(). */
    fun init() {
        val text = TextView(context).apply { text = message; gravity = Gravity.CENTER }
        messageView = text
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(text)
        })
        setCanceledOnTouchOutside(false)
    }
}
