/*
 * Supplies a dialog's top view: an optional message above an image, stacked in a vertical
 * LinearLayout. The nested Builder stores the message and image in its own AlertParams subclass.
 * build hands those params to a new provider, wrapped in an HMUIAlertDialog. When the top view is
 * requested, createTopView reads the params back through a cast and builds the views. Both the
 * setters and the view code cast to this AlertParams, so createParams must return this type before
 * either runs.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.util.applyTextStyle

/**
 * 显示文字（可选），文字下带有一张图片
 *
 *  +-------------------------+
 *  |  文字                   |
 *  |                         |
 *  |         [图片]          |
 *  |                         |
 *  +-------------------------+
 */
private typealias ImageAlertParams = AlertDialogProvider8.AlertParams

open class AlertDialogProvider8 : BaseTopicAndButtonAlertDialogProviderV2() {

    /**
     * Both fields are optional. A null image still gets an empty ImageView added to the layout.
     */
    class AlertParams :BaseTopicAndButtonAlertDialogProviderV2.AlertParams() {
        var message: CharSequence? = null
        var image: Drawable? = null
    }

    /**
     * This cast throws ClassCastException if alertParams holds any other params type. The builder
     * in this file never sets another type.
     */
    private fun getImageAlertParams(): ImageAlertParams {
        return alertParams as ImageAlertParams
    }

    override fun createTopView(context: Context): View? {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // A null message and an empty message both skip the TextView entirely. The image's top
        // padding then changes to make up for it.
        if (!getImageAlertParams().message.isNullOrEmpty()) {
            //msg
            val msgView = TextView(context)
            tagView(msgView, "tag_content_text_view")
            msgView.text = getImageAlertParams().message
            msgView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat()
            )
            msgView.setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_666666))
            msgView.typeface = Typeface.DEFAULT
            msgView.applyTextStyle()
            msgView.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                0
            )
            layout.addView(
                msgView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        //image
        val imageView = ImageView(context)
        // This value is applied as top padding, not as a margin. It is 16dp when the image is the
        // first child and 12dp when the image sits under the message text.
        val imageTopMargin =
            if (getImageAlertParams().message.isNullOrEmpty()) context.resources.getDimensionPixelSize(
                R.dimen.hmui_size_16dp
            ) else context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
        tagView(imageView, "tag_content_edit_text_view")
        imageView.setImageDrawable(getImageAlertParams().image)
        // With adjustViewBounds and a wrap_content height, the view's height can follow the
        // drawable's aspect ratio at the full width, less 24dp of padding on each side.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.adjustViewBounds = true
        imageView.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
            imageTopMargin,
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
            context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp)
        )
        layout.addView(
            imageView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return layout
    }


    open class Builder(context: Context) :BaseTopicAndButtonAlertDialogProviderV2.Builder(context) {
        /**
         * This overwrites any image set earlier, so the last call wins.
         */
        fun setImage(image: Drawable): Builder {
            (params as AlertParams).image = image
            return this
        }

        fun setMessage(message: CharSequence): Builder {
            (params as AlertParams).message = message
            return this
        }

        init {
            setOrientation(LinearLayout.HORIZONTAL)
        }

        /**
         * Returning this subclass is what lets the casts in setImage, setMessage and
         * getImageAlertParams succeed.
         */
        override fun createParams(): BaseTopicAndButtonAlertDialogProviderV2.AlertParams {
            return AlertParams()
        }

        /**
         * Each call makes a new provider and gives it the builder's current params.
         */
        override fun build(): HMUIAlertDialog {
            val alertDialogProvider8 = AlertDialogProvider8()
            alertDialogProvider8.alertParams = params
            return HMUIAlertDialog(context, alertDialogProvider8)
        }
    }
}
