/*
 * Builds an image dialog: getTitleView turns the image into the header, and getContentView stacks
 * an optional centered title above optional centered body text. Both read one AlertParams that the
 * Builder fills through setImage, setText and setFitXY, plus the title held by the base params.
 * create() hands that object to a new provider inside an HMUIAlertDialog. With isFitXY, the image
 * spans the full width and keeps its aspect ratio; otherwise it is centered and held between 70dp
 * and 140dp per side.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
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
import com.cytavel.ui.util.applyExtend

/**
 * 图片弹窗：图片支持 FIT_XY 铺满或 FIT_CENTER 居中显示，内容区为居中的标题和正文
 */
class AlertDialogProvider6_7 : BaseTopicAndButtonAlertDialogProvider() {

    override fun getTitleView(context: Context): View? {
        // Without an image there is no header view at all, rather than an empty ImageView.
        alertParams6.image ?: return null
        return ImageView(context).apply {
            tag("tag_content_edit_text_view")
            // In the fit-XY mode, MATCH_PARENT width with adjustViewBounds lets the view's height
            // follow the drawable's aspect ratio, so FIT_XY fills the width without distortion;
            // there is no top padding, unlike the centered mode.
            if (alertParams6.isFitXY) {
                alertParams6.image?.let { drawable ->
                    setImageDrawable(drawable)
                }
                setPadding(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
                scaleType = ImageView.ScaleType.FIT_XY
                adjustViewBounds = true
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                this.setImageDrawable(alertParams6.image)
                this.setPadding(0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp), 0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
                this.scaleType = ImageView.ScaleType.FIT_CENTER
                adjustViewBounds = true
                // adjustViewBounds is needed for maxWidth and maxHeight to take effect. Each side
                // stays between 70dp and 140dp; for example, a 300×150 dp drawable is scaled to
                // 140×70.
                minimumWidth = context.resources.getDimensionPixelSize(R.dimen.hmui_size_70dp)
                minimumHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_70dp)
                maxHeight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_140dp)
                maxWidth = context.resources.getDimensionPixelSize(R.dimen.hmui_size_140dp)
            }
        }
    }

    override fun getContentView(context: Context): View? {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val titleString = alertParams6.title
        if (!titleString.isNullOrEmpty()) {
            val titleView = TextView(context).apply {
                tag("tag_title_text_view")
                val topicPaddingLeft: Int
                val topicPaddingRight: Int
                val topicPaddingBottom: Int
                // Padding depends on whether body text follows. Without a body, the title gets
                // 25dp sides and a 15dp bottom to close the block; with a body, it gets 30dp sides
                // and only a 10dp bottom, keeping it near the text.
                if (alertParams6.text.isNullOrEmpty()) {
                    topicPaddingLeft = context.resources.getDimensionPixelSize(R.dimen.hmui_size_25dp)
                    topicPaddingRight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_25dp)
                    topicPaddingBottom = context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp)
                } else {
                    topicPaddingLeft = context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp)
                    topicPaddingRight = context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp)
                    topicPaddingBottom = context.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp)
                }
                setPadding(topicPaddingLeft, 0, topicPaddingRight, topicPaddingBottom)

                text = alertParams6.title
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_16sp).toFloat())
                setTextColor(Color.BLACK)
                gravity = Gravity.CENTER
                applyExtend()
            }
            root.addView(titleView)
        }
        val contentString = alertParams6.text
        // The body is skipped for null or empty text, so a title-only dialog has no blank text
        // row.
        if (!contentString.isNullOrEmpty()) {
            val textView = TextView(context).apply {
                tag("tag_content_text_view")
                text = alertParams6.text
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.hmui_size_14sp)
                    .toFloat())
                setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_666666))
                gravity = Gravity.CENTER
                typeface = Typeface.DEFAULT
                applyExtend()
                setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_25dp), 0,
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_25dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp)
                )
            }
            root.addView(textView)
        }
        // The root is returned even when both title and text are empty, so the content area is an
        // empty LinearLayout rather than null.
        return root
    }

    /**
     * Typed view of alertParams; the cast fails unless the params were created by this file's
     * Builder.
     */
    val alertParams6: AlertParams
        get() = alertParams as AlertParams

    class AlertParams : BaseTopicAndButtonAlertDialogProvider.AlertParams() {
        var image: Drawable? = null
        var text: CharSequence? = null
        /**
         * False by default, which selects the centered, size-limited image mode.
         */
        var isFitXY: Boolean = false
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

        fun setFitXY(fitXY: Boolean) = apply {
            (alertParams as AlertParams).isFitXY = fitXY
        }

        /**
         * Returns the AlertParams type that every cast to AlertParams in this file expects; any
         * other type would make those casts throw.
         */
        override fun createAlertParams(): BaseTopicAndButtonAlertDialogProvider.AlertParams {
            return AlertParams()
        }

        override fun create(): HMUIAlertDialog {
            // A new provider is made on each call and shares this builder's params object.
            return HMUIAlertDialog(
                context,
                AlertDialogProvider6_7().also {
                    it.alertParams = alertParams
                }
            )
        }
    }
}
