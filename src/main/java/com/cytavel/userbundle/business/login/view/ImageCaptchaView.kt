package com.cytavel.userbundle.business.login.view

import android.content.Context
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Base64
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.majia.R

/**
 * The image captcha as a view for a dialog: the Base64 picture (tap for a new one), the answer
 * field (its last character hands the answer on while active) and a close button.
 */
class ImageCaptchaView(context: Context) : LinearLayout(context) {

    interface OnCaptchaImageListener {
        fun onCaptchaClose()
        fun onCaptchaRefresh()
        fun onInputFinish(content: String?)
    }

    private val image = ImageView(context)
    private val input = EditText(context)
    private var listener: OnCaptchaImageListener? = null
    private var active = false

    init {
        orientation = VERTICAL
        addView(TextView(context).apply {
            setText(R.string.user_image_captcha_close)
            setOnClickListener { listener?.onCaptchaClose() }
        })
        image.setOnClickListener { listener?.onCaptchaRefresh() }
        addView(image)
        input.filters = arrayOf(InputFilter.LengthFilter(ImageCaptchaLoginView.CAPTCHA_LENGTH))
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (active && s != null && s.length == ImageCaptchaLoginView.CAPTCHA_LENGTH) listener?.onInputFinish(s.toString())
            }
        })
        addView(input)
    }

    fun setOnCaptchaImageListener(listener: OnCaptchaImageListener) {
        this.listener = listener
    }

    /** Shows the Base64 image [imageCaptcha]; one that does not decode leaves the old picture. */
    fun onCaptchaImage(imageCaptcha: String?) {
        if (imageCaptcha.isNullOrEmpty()) return
        val bytes = try { Base64.decode(imageCaptcha, Base64.DEFAULT) } catch (e: IllegalArgumentException) { return }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { image.setImageBitmap(it) }
    }

    fun onCaptchaClear() = input.setText("")

    fun active() {
        active = true
    }

    fun inActive() {
        active = false
    }
}
