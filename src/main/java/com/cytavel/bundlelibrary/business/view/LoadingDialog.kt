package com.cytavel.bundlelibrary.business.view

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.cytavel.majia.R

/** A plain loading dialog on the HMUI loading layout: a spinner over a message that can change while it shows. */
class LoadingDialog(context: Context) : Dialog(context, R.style.HMUI_TipDialog) {
    private var message: String? = null
    private var messageView: TextView? = null

    fun setMessage(message: String?) {
        this.message = message
        messageView?.text = message
    }

    /** Builds the content; call before show(). */
    fun init() {
        setContentView(R.layout.layout_hmui_loading_vertical_dialog)
        messageView = findViewById<TextView>(R.id.tv_tip).apply { text = message }
        setCanceledOnTouchOutside(false)
    }
}
