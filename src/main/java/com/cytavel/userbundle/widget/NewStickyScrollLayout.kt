/*
 * The first child that is not the footer is the content, and the footer is added last, at the
 * right edge. Interception claims a leftward drag only once the content cannot scroll further
 * right. The drag then slides content and footer together through moveBy, which also keeps offset.
 * Layout and removing the footer re-apply the shift.
 */
package com.cytavel.userbundle.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * Wraps a horizontal list. While a footer tag is shown, dragging the list past its end pulls the
 * footer in from the right; letting go once the whole footer is in sight calls the load-more
 * listener. The content springs back either way.
 */
class NewStickyScrollLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var footer: View? = null
    private var listener: (() -> Unit)? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    /**
     * The shift of the content in pixels: 0 at rest, negative while pulled.
     */
    private var offset = 0f

    fun setOnScrollLoadMoreListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun showFooterTagView(@LayoutRes layoutId: Int) {
        hideFooterTagView()
        // Inflated against this layout for its LayoutParams, then added as the last child.
        footer = LayoutInflater.from(context).inflate(layoutId, this, false).also {
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL))
        }
    }

    fun hideFooterTagView() {
        footer?.let { removeView(it) }
        footer = null
        // Resets offset and puts the content back in place.
        moveBy(0f)
    }

    private fun content(): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== footer }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The footer's width is known only after layout, and its position depends on that width,
        // so the shift is applied again.
        moveBy(offset)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = ev.x
            // The drag must pass the touch slop leftwards, and the content must already be at its
            // right end.
            MotionEvent.ACTION_MOVE -> return footer != null && downX - ev.x > touchSlop &&
                content()?.canScrollHorizontally(1) != true
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val footerView = footer ?: return false
        when (event.actionMasked) {
            // The pull is half the finger's travel, clamped between 0 and -1.5 footer widths. With
            // a 100 px footer, a 240 px drag gives -120.
            MotionEvent.ACTION_MOVE -> moveBy(((event.x - downX) / 2).coerceIn(-footerView.width * 1.5f, 0f))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Pulled out means the whole footer is in view: in the example, 120 ≥ 100.
                val pulledOut = -offset >= footerView.width
                moveBy(0f)
                if (pulledOut && event.actionMasked == MotionEvent.ACTION_UP) listener?.invoke()
            }
        }
        return true
    }

    private fun moveBy(dx: Float) {
        offset = dx
        content()?.translationX = dx
        // Standing one footer width to the right of its edge, the footer is just out of view at dx
        // 0 and fully in at -width.
        footer?.let { it.translationX = it.width + dx }
    }
}
