/*
 * Builds the body of an alert dialog from a provider-specific AlertParams. With no message text it
 * yields an ImageView; otherwise it yields a TextView whose size, color, padding and
 * line-count-based alignment are set here. The nested Builder creates that AlertParams through
 * createParams, fills it through its setters and, in build, hands it to a new provider wrapped in
 * an HMUIAlertDialog. The provider reads the params only through a cast getter, so alertParams
 * must be set before createContentView runs.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.util.applyTextSpacing

/**
 * Content is the message text, or, when there is no message, an ImageView (the icon, if one is set)
 * with 20dp of bottom padding as a spacer.
 */
open class AlertDialogProvider1_2_4_X : BaseTopicAndButtonAlertDialogProviderV2() {

    override fun createContentView(context: Context): View? {
        return if (params.contentText.isNullOrEmpty()) {
            ImageView(context).apply {
                // An iconRes of 0, the default, means no icon, so the view stays empty and serves
                // only as bottom padding.
                if (params.iconRes != 0) setImageResource(params.iconRes)
                setPadding(
                    0,
                    0,
                    0,
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp)
                )
            }

        } else {
            TextView(context).apply {
                tagView(this@apply, "tag_content_text_view")
                text = params.contentText
                // textSize holds pixels, because the Builder reads the dimen with
                // getDimensionPixelSize, so it is applied as PX to avoid scaling it a second time;
                // for example, 14sp at a scale of 3 gives 42px, which is set as 42px.
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    params.textSize.toFloat()
                )
                this.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.hmui_config_color_5A6066
                    )
                )
                // 布局后根据行数调整对齐方式：单行居中，多行居左
                post {
                    // lineCount is only known once layout has run, which is why this check sits
                    // inside post.
                    gravity = if (lineCount == 1) {
                        Gravity.CENTER
                    } else {
                        Gravity.LEFT
                    }
                }

                typeface = Typeface.DEFAULT
                applyTextSpacing()
                this.setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp),
                    context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp)
                )
            }
        }
    }

    /**
     * The cast throws if alertParams is not an instance of this class's AlertParams, such as one
     * made by this Builder's createParams.
     */
    private val params: AlertParams
        get() = alertParams as AlertParams

    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProviderV2.Builder(context) {

        /**
         * Passes orientation 0, the value of LinearLayout.HORIZONTAL, and seeds the default text
         * size; the cast below holds only if params came from createParams.
         */
        init {
            setOrientation(0)
            (params as AlertParams).textSize = context.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp)
        }

        fun setContentText(charSequence: CharSequence): Builder {
            (params as AlertParams).contentText = charSequence
            return this
        }

        fun setIconRes(iconRes: Int) = apply { (params as AlertParams).iconRes = iconRes }

        override fun createParams(): BaseTopicAndButtonAlertDialogProviderV2.AlertParams {
            return AlertParams()
        }

        /**
         * Each call makes a new provider and gives it the Builder's current params.
         */
        override fun build(): HMUIAlertDialog {
            return HMUIAlertDialog(
                context,
                AlertDialogProvider1_2_4_X().apply {
                    alertParams = this@Builder.params
                })
        }

    }

    class AlertParams : BaseTopicAndButtonAlertDialogProviderV2.AlertParams() {
        var contentText: CharSequence? = null
        var textSize: Int = 0
        var iconRes: Int = 0
    }
}
