/*
 * Lays out a dialog whose image, when one is set, fills the title slot, while the title text moves
 * into the content slot. Either view is left out, by returning null, when its input is missing.
 * The Builder fixes orientation to 1, fills its own AlertParams through setImage and, in build,
 * passes those params to a new provider inside an HMUIAlertDialog. The public params getter casts
 * alertParams, so both views expect params of this class's AlertParams type.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.util.applyTextSpacing

class AlertDialogProvider3 : BaseTopicAndButtonAlertDialogProviderV2() {


    /**
     * The title, not a separate message, is what fills the content slot here.
     */
    override fun createContentView(context: Context): View? {
        if (alertParams.title.isNullOrEmpty()) {
            return null
        }

        return TextView(context).apply {
            tagView(this@apply, "tag_title_text_view")
            this.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp)
            )
            //文字不应该使用默认的对齐方式
            text = alertParams.title
            // The 16sp dimen is read as pixels, so it is applied in PX units to avoid scaling it
            // twice.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_16sp).toFloat()
            )
            setTextColor(Color.BLACK)
            // cancelable comes from the base params: a cancelable dialog gets centered text, and
            // any other gets left-aligned text.
            gravity = if (params.cancelable) Gravity.CENTER else Gravity.LEFT
            applyTextSpacing()
        }
    }

    override fun createTitleView(context: Context): View? {
        if (params.image == null) {
            return null
        }
        return ImageView(context).apply {
            tagView(this@apply, "tag_content_edit_text_view")
            setImageDrawable(params.image)
            setPadding(0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp), 0, 0)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // With adjustViewBounds the view keeps the drawable's aspect ratio while staying
            // inside the 70dp limits set next, so a wide drawable is shrunk by its width rather
            // than distorted.
            adjustViewBounds = true
            maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_70dp)
            maxWidth = context.resources.getDimensionPixelSize(R.dimen.hmui_size_70dp)
        }
    }

    class AlertParams : BaseTopicAndButtonAlertDialogProviderV2.AlertParams() {
        var image: Drawable? = null
    }

    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProviderV2.Builder(context) {

        init {
            // 1 is the value of LinearLayout.VERTICAL.
            setOrientation(1)
        }

        fun setImage(imageDrawable: Drawable): Builder {
            (params as AlertParams).image = imageDrawable
            return this
        }

        override fun createParams(): BaseTopicAndButtonAlertDialogProviderV2.AlertParams {
            return AlertParams()
        }

        override fun build(): HMUIAlertDialog {
            return HMUIAlertDialog(
                context,
                AlertDialogProvider3().apply {
                    alertParams = this@Builder.params
                })
        }

    }

    val params: AlertParams
        get() = alertParams as AlertParams

}
