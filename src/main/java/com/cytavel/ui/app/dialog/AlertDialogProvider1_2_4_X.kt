/*
 * Builds a dialog whose content is one message text. When the message is null or empty, the
 * content is a blank ImageView whose 20dp bottom padding leaves space instead of text. The
 * Builder's init stores a 14sp pixel text size in the params. createAlertParams supplies the
 * params subclass that every cast here needs, and create() shares that params object with a new
 * provider.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cytavel.majia.R
import com.cytavel.ui.util.applyTextStyle

/**
 * Desc: 只含内容文本的 Dialog，内容为空时用留白占位
 */
open class AlertDialogProvider1_2_4_X : BaseTopicAndButtonAlertDialogProvider() {

    private fun alertParamsOf() = alertParams as AlertParams

    /**
     * For a null or empty message, the spacer is returned and textSize and gravity are not used.
     */
    override fun getContentView(context: Context): View? {
        if (alertParamsOf().message.isNullOrEmpty()) {
            val imageView = ImageView(context)
            imageView.setPadding(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp))
            return imageView
        }
        val textView = TextView(context).apply {
            tagView(this, "tag_content_text_view")
            text = alertParamsOf().message
            setTextSize(TypedValue.COMPLEX_UNIT_PX, alertParamsOf().textSize.toFloat())
            setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_5A6066))
            // A cancelable dialog centers the message; otherwise the message is left-aligned.
            gravity = if (alertParamsOf().isCancelable) Gravity.CENTER else Gravity.LEFT
            typeface = Typeface.DEFAULT
            applyTextStyle()
            setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp))
        }
        return textView
    }

    class AlertParams : BaseTopicAndButtonAlertDialogProvider.AlertParams() {
        var message: CharSequence? = null
        /**
         * This holds a pixel size, not sp. It stays 0 unless the Builder's init sets it, and no
         * setter changes it.
         */
        var textSize: Int = 0
    }

    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProvider.Builder(context) {

        /**
         * The cast works only if the base Builder has already filled alertParams through
         * createAlertParams before this init block runs.
         */
        init {
            orientation = LinearLayout.HORIZONTAL
            (alertParams as AlertParams).textSize = context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp)
        }

        fun setMessage(message: CharSequence): Builder {
            (alertParams as AlertParams).message = message
            return this
        }

        override fun createAlertParams(): BaseTopicAndButtonAlertDialogProvider.AlertParams {
            return AlertParams()
        }

        /**
         * The new provider receives this builder's params object itself.
         */
        override fun create(): HMUIAlertDialog {
            return HMUIAlertDialog(context, AlertDialogProvider1_2_4_X().also {
                it.alertParams = alertParams
            })
        }
    }
}
