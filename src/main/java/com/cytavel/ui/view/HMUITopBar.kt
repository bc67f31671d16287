/*
 * Builds a title bar in code: a 48 dp back icon pinned to the start edge and a single-line title
 * centred on the whole bar. titleText reads and writes the title view directly, and
 * setOnLeftClickListener hands back-icon taps to a callback with no arguments.
 */
package com.cytavel.ui.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.majia.R

/**
 * The page title bar: a back button on the left, the title in the middle.
 */
class HMUITopBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val leftView = ImageView(context)
    private val titleView = TextView(context)

    var titleText: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    init {
        minimumHeight = dp(48)
        val padding = dp(12)
        leftView.setImageResource(R.drawable.platb_top_bar_back)
        leftView.setPadding(padding, padding, padding, padding)
        // 12 dp of padding on each side of a 48 dp box leaves 24 dp for the icon.
        addView(leftView, LayoutParams(dp(48), dp(48)).apply {
            addRule(ALIGN_PARENT_START)
            addRule(CENTER_VERTICAL)
        })
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.setTextColor(Color.parseColor("#333333"))
        titleView.setSingleLine(true)
        titleView.ellipsize = TextUtils.TruncateAt.END
        // The title is centred on the whole bar, not on the space beside the icon.
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
    }

    fun setOnLeftClickListener(listener: OnLeftActionClickListener?) {
        // Null clears the listener; otherwise each view click calls the callback with no
        // arguments.
        leftView.setOnClickListener(if (listener == null) null else OnClickListener { listener.onClick() })
    }

    /**
     * Converts dp to pixels and truncates: 48 dp at density 2.75 gives 132.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    interface OnLeftActionClickListener {
        fun onClick()
    }
}
