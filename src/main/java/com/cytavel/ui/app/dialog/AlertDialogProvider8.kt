/*
 * Builds a dialog whose content is a text block above a full-width image, stacked in a vertical
 * LinearLayout. The Builder stores the text and image in AlertParams through setText and setImage.
 * create() hands that params object to a new provider wrapped in an HMUIAlertDialog, and
 * getContentView reads it from there.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.ui.util.applyExtend

open class AlertDialogProvider8: BaseTopicAndButtonAlertDialogProvider() {
    /**
     * Both views are always added, even when text or image is null, so an empty TextView and an
     * empty ImageView still occupy their padding.
     */
    override fun getContentView(context: Context): View? {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val contentTextView = TextView(context).apply {
            tag("tag_content_text_view")
            text = alertParams7.text
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
            setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_666666))
            typeface = Typeface.DEFAULT
            applyExtend()
            setPadding(
                resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
                resources.getDimensionPixelSize(R.dimen.hmui_size_10dp),
                resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
                resources.getDimensionPixelSize(R.dimen.hmui_size_10dp)
            )
        }
        root.addView(contentTextView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // FIT_XY with adjustViewBounds and MATCH_PARENT width makes the image fill the width
        // inside its 20dp side padding, while its height follows the drawable's aspect ratio.
        val imageView = ImageView(context).apply {
            tag("tag_content_edit_text_view")
            setImageDrawable(alertParams7.image)
            scaleType = ImageView.ScaleType.FIT_XY
            adjustViewBounds = true
            setPadding(
                resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
                0,
                resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
                resources.getDimensionPixelSize(R.dimen.hmui_size_15dp)
            )
        }
        root.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        return root
    }

    /**
     * Private typed view of alertParams; the cast fails unless the params came from this file's
     * Builder.
     */
    private val alertParams7: AlertParams
        get() = alertParams as AlertParams

    class AlertParams : BaseTopicAndButtonAlertDialogProvider.AlertParams() {
        var text: CharSequence? = null
        var image: Drawable? = null
    }

    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProvider.Builder(context) {

        init {
            setOrientation(LinearLayout.HORIZONTAL)
        }

        fun setImage(imageDrawable: Drawable) = apply {
            (alertParams as AlertParams).image = imageDrawable
        }

        fun setText(charSequence: CharSequence) = apply {
            (alertParams as AlertParams).text = charSequence
        }

        /**
         * Supplies the AlertParams type that the casts in setImage, setText and alertParams7
         * require.
         */
        override fun createAlertParams(): BaseTopicAndButtonAlertDialogProvider.AlertParams {
            return AlertParams()
        }

        override fun create(): HMUIAlertDialog {
            // Always builds a plain AlertDialogProvider8, even from a subclass of this open
            // Builder, because the provider type is fixed here.
            return HMUIAlertDialog(
                context,
                AlertDialogProvider8().also {
                    it.alertParams = alertParams
                }
            )
        }
    }
}
