package com.cytavel.userbundle.business.coupon.mycoupon.view

import android.content.Context
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.userbundle.business.coupon.mycoupon.helper.AllCouponHelper

/**
 * A coupon's rules: collapsed to [COLLAPSED_LINES] line with an "expand" toggle when they run
 * longer; the toggle flips between the full text and the collapsed one. A list keeps each row's
 * state in the array given with its position. With the new flag, each toggle is tracked.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val content = TextView(context)
    private val toggle = TextView(context)
    private var collapsedStatus: SparseBooleanArray? = null
    private var position = 0
    private var collapsed = true
    private var isNewFlag = false

    init {
        orientation = VERTICAL
        content.textSize = 12f
        content.setTextColor(ContextCompat.getColor(context, R.color.user_color_99242729))
        toggle.textSize = 12f
        toggle.gravity = Gravity.END
        toggle.setTextColor(ContextCompat.getColor(context, R.color.user_color_99242729))
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(toggle, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        toggle.setOnClickListener {
            collapsed = !collapsed
            collapsedStatus?.put(position, collapsed)
            if (isNewFlag) AllCouponHelper.onRuleExpandClick(!collapsed)
            requestLayout()
        }
    }

    fun setIsNewFlag(isNew: Boolean) {
        isNewFlag = isNew
    }

    /** [text] collapsed or not as [collapsedStatus] holds for [position] (collapsed when unknown). */
    fun setText(text: String?, collapsedStatus: SparseBooleanArray, position: Int) {
        this.collapsedStatus = collapsedStatus
        this.position = position
        collapsed = collapsedStatus.get(position, true)
        content.text = text
        requestLayout()
    }

    /** A plain line that never collapses. */
    fun setText(text: String?) {
        collapsedStatus = null
        collapsed = false
        content.text = text
        requestLayout()
    }

    val text: CharSequence get() = content.text

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        content.maxLines = Int.MAX_VALUE
        toggle.visibility = GONE
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (collapsedStatus == null || content.lineCount <= COLLAPSED_LINES) return
        toggle.visibility = VISIBLE
        toggle.setText(if (collapsed) R.string.user_coupon_desc_expand else R.string.user_coupon_desc_collapse)
        if (collapsed) content.maxLines = COLLAPSED_LINES
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        const val COLLAPSED_LINES = 1
    }
}
