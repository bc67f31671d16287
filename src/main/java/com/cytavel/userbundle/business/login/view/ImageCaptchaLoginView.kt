/*
 * Builds the captcha dialog's views in code at construction and reports to the listener. A close
 * tap or a cancel (back press) gives onCaptchaClose. An image tap gives onCaptchaRefresh. A full
 * answer gives onInputFinish. The caller pushes each new picture with setImage, empties the field
 * with clear after a wrong answer, and calls inactive to stop reporting input.
 */
package com.cytavel.userbundle.business.login.view

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.user.service.services.views.presenter.IImageCaptchaLoginViewPresenter

/**
 * The image captcha dialog: the picture (tap for a new one), the answer field (the last of its
 * [CAPTCHA_LENGTH] characters hands the answer on) and a close button. Once [inactive] it no longer
 * reports typing.
 */
class ImageCaptchaLoginView(
    context: Context,
    private val listener: IImageCaptchaLoginViewPresenter.OnCaptchaImageListener
) : Dialog(context) {

    private val image = ImageView(context)
    private val input = EditText(context)
    private var active = true

    init {
        // Touches outside do not close the dialog; back still cancels it, which the cancel
        // listener reports as a close.
        setCanceledOnTouchOutside(false)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(context).apply {
            setText(R.string.user_image_captcha_close)
            setOnClickListener { listener.onCaptchaClose() }
        })
        image.setOnClickListener { listener.onCaptchaRefresh() }
        root.addView(image)
        // The length filter caps input at 4 characters, so the length check below fires when the
        // fourth is typed; a longer paste is cut to 4 and fires once.
        input.filters = arrayOf(InputFilter.LengthFilter(CAPTCHA_LENGTH))
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // clear() sets "", which passes through here with length 0 and is not reported.
                if (active && s != null && s.length == CAPTCHA_LENGTH) listener.onInputFinish(s.toString())
            }
        })
        root.addView(input)
        setContentView(root)
        // A cancel is reported exactly like the close button; a plain dismiss() does not trigger
        // this listener.
        setOnCancelListener { listener.onCaptchaClose() }
    }

    fun setImage(bitmap: Bitmap) {
        image.setImageBitmap(bitmap)
    }

    fun clear() {
        input.setText("")
    }

    /**
     * One way only: nothing here sets active back to true.
     */
    fun inactive() {
        active = false
    }

    companion object {
        const val CAPTCHA_LENGTH = 4
    }
}
