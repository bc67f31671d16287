/*
 * Builds a dialog with an optional image in the title slot and a content block that stacks an
 * optional bold title over optional message text. Each piece appears only when its input is
 * non-null and non-empty, so the content view can be an empty LinearLayout. isFullWidthImage
 * decides whether the image is stretched across the full width or shown as a centered 64dp square.
 * The Builder fixes a horizontal orientation and fills its own AlertParams, which build hands to a
 * new provider inside an HMUIAlertDialog.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.util.applyTextSpacing

class AlertDialogProvider6_7 : BaseTopicAndButtonAlertDialogProviderV2() {
    /**
     * Unlike the title view, this never returns null: with no title and no text, the caller gets
     * an empty vertical LinearLayout.
     */
    override fun createContentView(context: Context): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            if (!alertParams.title.isNullOrEmpty()) {
                addView(TextView(context).apply {
                    tagView(this@apply, "tag_title_text_view")
                    //文字不应该使用默认的对齐方式
                    params.text?.let {
                        if (it.isNotEmpty()) {

                        }
                    }
                    setPadding(
                        context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                        0,
                        context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                        context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp)
                    )
                    // Fake bold thickens the glyphs through the paint instead of switching to a
                    // bold typeface.
                    paint.isFakeBoldText = true
                    text = params.title
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        context.resources.getDimensionPixelSize(R.dimen.hmui_size_18sp).toFloat()
                    )
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.hmui_config_color_1A242729
                        )
                    )
                    gravity = Gravity.CENTER
                    applyTextSpacing()
                })
            }
            // The message is checked separately from the title, so either one may appear alone.
            if (!params.text.isNullOrEmpty()) {
                addView(TextView(context).apply {
                    tagView(this@apply, "tag_content_text_view")
                    text = params.text
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat()
                    )
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.hmui_config_color_5A6066
                        )
                    )
                    gravity = Gravity.CENTER
                    typeface = Typeface.DEFAULT
                    applyTextSpacing()
                    // There is no top padding here; when a title is shown, the spacing above the
                    // message comes from the title's 20dp bottom padding.
                    setPadding(
                        context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                        0,
                        context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                        context.resources.getDimensionPixelSize(R.dimen.hmui_size_12dp)
                    )
                })
            }
        }
    }

    val params: AlertParams
        get() = alertParams as AlertParams

    /**
     * Without an image no title view is produced, whatever isFullWidthImage says.
     */
    override fun createTitleView(context: Context): View? {
        if (params.image == null) {
            return null
        }

        return if (params.isFullWidthImage) {
            ImageView(context).apply {
                tagView(this@apply, "tag_content_edit_text_view")
                params.image?.run {
                    setImageDrawable(this)
                }
                setPadding(
                    0,
                    0,
                    0,
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp)
                )
                // FIT_XY fills the view's bounds, and adjustViewBounds sizes those bounds from the
                // drawable's ratio at full width, so the image is not distorted. For example, a
                // 300x150 drawable at 900px width gets 450px of image height plus the 15dp bottom
                // padding.
                scaleType = ImageView.ScaleType.FIT_XY
                adjustViewBounds = true
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        } else {
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // FIT_XY in a fixed 64dp square stretches non-square drawables to fill it.
                val imageView = ImageView(context).apply {
                    setImageDrawable(params.image)
                    scaleType = ImageView.ScaleType.FIT_XY
                    val size = context.resources.getDimensionPixelSize(R.dimen.hmui_size_64dp)
                    layoutParams = LinearLayout.LayoutParams(size, size)
                }
                // Centers the square horizontally; the bottom margin set next is half of the 24dp
                // dimen in whole pixels, so 63px becomes 31px.
                gravity = Gravity.CENTER

                (imageView.layoutParams as LinearLayout.LayoutParams).setMargins(
                    0,
                    0,
                    0,
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp) / 2
                )
                addView(imageView)
            }
        }
    }

    class AlertParams : BaseTopicAndButtonAlertDialogProviderV2.AlertParams() {
        var image: Drawable? = null
        var text: CharSequence? = null
        /**
         * The default of false gives the centered 64dp square.
         */
        var isFullWidthImage = false
    }

    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProviderV2.Builder(context) {

        init {
            // Horizontal orientation, whose value is 0, is passed to the base Builder.
            setOrientation(LinearLayout.HORIZONTAL)
        }

        fun setImage(imageDrawable: Drawable): Builder {
            (params as AlertParams).image = imageDrawable
            return this
        }

        fun setText(charSequence: CharSequence): Builder {
            (params as AlertParams).text = charSequence
            return this
        }

        fun setFullWidthImage(isFullWidthImage: Boolean): Builder {
            (params as AlertParams).isFullWidthImage = isFullWidthImage
            return this
        }

        override fun createParams(): BaseTopicAndButtonAlertDialogProviderV2.AlertParams {
            return AlertParams()
        }

        /**
         * Each call makes a new provider and gives it the Builder's current params.
         */
        override fun build(): HMUIAlertDialog {
            return HMUIAlertDialog(
                context,
                AlertDialogProvider6_7().apply {
                    alertParams = this@Builder.params
                })
        }
    }
}
