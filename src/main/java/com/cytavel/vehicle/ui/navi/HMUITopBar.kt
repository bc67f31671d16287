/*
 * Builds all of its children in code. On the left is a row with the back image and the close text.
 * A single-line title is centred, and on the right is a row with a text action and an image
 * action. The close text and both right actions stay hidden until they are set. Both right views
 * share one click listener, and the close text finishes the hosting activity. Sizes are turned
 * from dp into pixels with the view's own display metrics.
 */
package com.cytavel.vehicle.ui.navi

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.majia.R

/**
 * The web page title bar: back (and, when enabled, close) on the left, the title in the middle, a text or an
 * image action on the right.
 */
class HMUITopBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val leftView = ImageView(context)
    private val closeView = TextView(context)
    private val titleView = TextView(context)
    private val rightTextView = TextView(context)
    private val rightImageView = ImageView(context)

    init {
        // The 48dp minimum height matches the 48dp square touch areas of the back image and the
        // right image.
        minimumHeight = dp(48)
        val padding = dp(12)
        leftView.setImageResource(R.drawable.platb_top_bar_back)
        leftView.setPadding(padding, padding, padding, padding)
        closeView.setText(R.string.web_top_bar_close)
        closeView.visibility = View.GONE
        // finish runs only when the context is an Activity itself; for any other context, such as
        // a wrapper, the tap does nothing.
        closeView.setOnClickListener { (context as? Activity)?.finish() }
        val left = LinearLayout(context).apply {
            gravity = android.view.Gravity.CENTER_VERTICAL
            addView(leftView, LinearLayout.LayoutParams(dp(48), dp(48)))
            addView(closeView)
        }
        addView(left, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_START)
            addRule(CENTER_VERTICAL)
        })
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.setTextColor(Color.parseColor("#333333"))
        titleView.setSingleLine(true)
        titleView.ellipsize = TextUtils.TruncateAt.END
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            // The title is centred on the whole bar, not between the side rows, and its
            // wrap_content width is not bounded by them.
            addRule(CENTER_IN_PARENT)
        })
        rightTextView.setPadding(padding, 0, padding, 0)
        rightTextView.visibility = View.GONE
        rightImageView.setPadding(padding, padding, padding, padding)
        rightImageView.visibility = View.GONE
        val right = LinearLayout(context).apply {
            gravity = android.view.Gravity.CENTER_VERTICAL
            addView(rightTextView)
            addView(rightImageView, LinearLayout.LayoutParams(dp(48), dp(48)))
        }
        addView(right, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_END)
            addRule(CENTER_VERTICAL)
        })
    }

    fun setTitleText(text: String?) {
        titleView.text = text
    }

    fun setRightText(text: String?) {
        rightTextView.text = text
        // Null or empty text hides the text action; any other text shows it.
        rightTextView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setOnRightTextClickListener(listener: OnRightTextClickListener?) {
        // One listener serves both right views, so a tap on the text or the image calls
        // onRightTextClick; null clears the click on both.
        val click = if (listener == null) null else OnClickListener { listener.onRightTextClick() }
        rightTextView.setOnClickListener(click)
        rightImageView.setOnClickListener(click)
    }

    fun setRightImage(resId: Int) {
        rightImageView.setImageResource(resId)
        // Setting an image always shows it; showRightImgView(false) hides it again.
        rightImageView.visibility = View.VISIBLE
    }

    fun showRightImgView(show: Boolean) {
        rightImageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setLeftClose(enabled: Boolean) {
        // Only visibility changes here; the click that finishes the activity stays set from init.
        closeView.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setOnLeftClickListener(listener: OnLeftActionClickListener?) {
        // The back image has no click of its own, so until a listener is set a tap does nothing;
        // null removes it again.
        leftView.setOnClickListener(if (listener == null) null else OnClickListener { listener.onLeftClick() })
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    interface OnLeftActionClickListener {
        fun onLeftClick()
    }

    interface OnRightTextClickListener {
        fun onRightTextClick()
    }
}
