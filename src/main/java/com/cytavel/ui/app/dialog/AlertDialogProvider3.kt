package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cytavel.majia.R
import com.cytavel.ui.util.applyTextStyle

/**
 * Builds a dialog that puts an optional image in the title slot and shows the base title string as
 * text in the content slot. Either slot returns null when its source is missing, so a missing
 * image or an empty title leaves that slot out. The Builder sets vertical button orientation and
 * adds only the image setter. createAlertParams makes the casts valid, and create() shares the
 * params object with a new provider.
 */
class AlertDialogProvider3 : BaseTopicAndButtonAlertDialogProvider() {

    /**
     * With no drawable there is no title view. Otherwise the image keeps its aspect ratio inside a
     * 70dp by 70dp box, with 20dp of padding on top.
     */
    override fun getTitleView(context: Context): View? {
        if (alertParams5.imageDrawable == null) return null
        return ImageView(context).apply {
            tagView(this, "tag_content_edit_text_view")
            setImageDrawable(alertParams5.imageDrawable)
            setPadding(0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp), 0, 0)
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
            maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_70dp)
            maxWidth = context.resources.getDimensionPixelSize(R.dimen.hmui_size_70dp)
        }
    }

    /**
     * A null or empty title gives no content view. The title is shown at 16sp in black, centered
     * when the dialog is cancelable and left-aligned otherwise.
     */
    override fun getContentView(context: Context): View? {
        if (alertParams.title.isNullOrEmpty()) return null
        return TextView(context).apply {
            tagView(this, "tag_title_text_view")
            setPadding(context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))

            text = alertParams.title
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_16sp).toFloat())
            setTextColor(Color.BLACK)
            gravity = if (alertParams5.isCancelable) Gravity.CENTER else Gravity.LEFT
            applyTextStyle()
        }
    }

    /**
     * The cast throws ClassCastException unless alertParams came from this class's Builder.
     */
    val alertParams5: AlertParams
        get() = this.alertParams as AlertParams

    class AlertParams : BaseTopicAndButtonAlertDialogProvider.AlertParams() {
        var imageDrawable: Drawable? = null
    }

    /**
     * Unlike the other providers, this Builder sets a vertical orientation.
     */
    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProvider.Builder(context) {

        init {
            orientation = LinearLayout.VERTICAL
        }

        fun setImageDrawable(imageDrawable: Drawable): Builder {
            (alertParams as AlertParams).imageDrawable = imageDrawable
            return this
        }

        override fun createAlertParams(): BaseTopicAndButtonAlertDialogProvider.AlertParams {
            return AlertParams()
        }

        /**
         * The new provider receives this builder's params object itself.
         */
        override fun create(): HMUIAlertDialog {
            return HMUIAlertDialog(context, AlertDialogProvider3().also {
                it.alertParams = alertParams
            })
        }
    }
}
