/*
 * Builds an image dialog whose buttons area is replaced by a row holding a single close icon. The
 * base class's own close button is turned off. The Builder's setters fill an AlertParams subclass
 * that carries the image and its click listener. create() gives that same params object to a new
 * provider, and the getters below read it when the base class lays out the dialog.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.cytavel.majia.R
import com.cytavel.ui.view.HMUINoDoubleOnClickListenerWrapper

/**
 * Desc: 带叉号按钮的 Dialog
 */
class AlertDialogProvider10 : BaseTopicAndButtonAlertDialogProvider() {

    /**
     * The base layout runs first, and only after it does the root background become transparent.
     */
    override fun layoutViews(context: Context, rootView: RelativeLayout, titleView: View?, contentView: View?, buttonsView: View?, closeButton: View?) {
        super.layoutViews(context, rootView, titleView, contentView, buttonsView, closeButton)
        rootView.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Returning null turns off the base's separate close button, so closing goes only through the
     * row built in getButtonsView.
     */
    override fun getCloseButton(context: Context): View? = null

    /**
     * Returns null when isShowCloseButton is false, so the dialog then has no buttons area. The
     * click listener sits on the full-width row, not on the icon, so a tap anywhere across the row
     * dismisses the dialog.
     */
    override fun getButtonsView(context: Context): View?  {
        if (alertParams.isShowCloseButton) {
            val view = LinearLayout(context)
            view.orientation = LinearLayout.HORIZONTAL
            view.gravity = Gravity.CENTER_HORIZONTAL
            val imageView = ImageView(context).apply {
                tagView(this, "tag_button_close")
                setImageResource(R.drawable.hmui_dialog_icon_close)
            }
            view.setOnClickListener {
                // An exception thrown by dismiss is printed and swallowed, so a tap on the row
                // does not propagate it.
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            view.addView(imageView)
            view.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return view
        }
        return null
    }

    /**
     * If imageDrawable is null, an empty ImageView is shown. adjustViewBounds keeps the drawable's
     * aspect ratio while wrapping its size. The click listener is passed through
     * HMUINoDoubleOnClickListenerWrapper even when it is null.
     */
    override fun getContentView(context: Context): View = ImageView(context).apply {
        tagView(this, "tag_content_edit_text_view")
        setImageDrawable(alertParams2.imageDrawable)
        setPadding(0, 0, 0, 0)
        adjustViewBounds = true
        setBackgroundColor(Color.WHITE)
        setOnClickListener(HMUINoDoubleOnClickListenerWrapper(alertParams2.imageClickListener))
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_30dp)
        }
    }

    /**
     * The cast throws ClassCastException unless alertParams came from this class's Builder via
     * createAlertParams.
     */
    val alertParams2: AlertParams
        get() = alertParams as AlertParams

    class AlertParams : BaseTopicAndButtonAlertDialogProvider.AlertParams() {
        var imageDrawable: Drawable? = null
        var imageClickListener: View.OnClickListener? = null
    }

    /**
     * The setters cast alertParams, which holds only because createAlertParams below returns this
     * class's AlertParams.
     */
    open class Builder(context: Context) : BaseTopicAndButtonAlertDialogProvider.Builder(context) {

        init {
            orientation = LinearLayout.HORIZONTAL
        }

        fun setImageDrawable(imageDrawable: Drawable):Builder {
            (alertParams as AlertParams).imageDrawable = imageDrawable
            return this
        }

        fun setImageClickListener(imageClickListener: View.OnClickListener): Builder {
            (alertParams as AlertParams).imageClickListener = imageClickListener
            return this
        }

        override fun createAlertParams(): BaseTopicAndButtonAlertDialogProvider.AlertParams {
            return AlertParams()
        }

        /**
         * The provider gets this builder's params object itself, so it shares state with the
         * builder.
         */
        override fun create(): HMUIAlertDialog {
            return HMUIAlertDialog(context, AlertDialogProvider10().also {
                it.alertParams = alertParams
            })
        }
    }
}
