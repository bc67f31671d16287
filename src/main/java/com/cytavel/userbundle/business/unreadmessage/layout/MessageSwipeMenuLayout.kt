/*
 * Lays its children out in a row and slides the row sideways with scrollTo to show the menu. The
 * first child takes the row's width, and every later child takes its own width just beyond the
 * right edge. onInterceptTouchEvent records the finger's start and takes over once the drag is
 * wider than the touch slop. onTouchEvent then follows the finger, clamped to the menu width, and
 * on release calls open or close. open and close can also be called directly, and only open
 * notifies the two listeners.
 */
package com.cytavel.userbundle.business.unreadmessage.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.max

/**
 * A message row that slides left to show its menu: the first child fills the row, the others (the
 * delete button) sit to its right. Letting go past half the menu opens it (and reports both
 * exposures), else it closes.
 */
class MessageSwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    interface ExposeSwipeMenu {
        fun onExpose()
    }

    private var deleteExpose: ExposeSwipeMenu? = null
    private var leftScrollExpose: ExposeSwipeMenu? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f

    fun setDeleteExpose(expose: ExposeSwipeMenu?) {
        deleteExpose = expose
    }

    fun setLeftScrollExpose(expose: ExposeSwipeMenu?) {
        leftScrollExpose = expose
    }

    /**
     * Adds up the widths of every child after the first, so it is only valid once measuring has
     * run.
     */
    private val menuWidth: Int
        get() = (1 until childCount).sumOf { getChildAt(it).measuredWidth }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The first child gets the parent's width spec. The others are measured UNSPECIFIED so
            // each keeps the width it asks for.
            val widthSpec = if (i == 0) widthMeasureSpec else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            measureChild(child, widthSpec, heightMeasureSpec)
            height = max(height, child.measuredHeight)
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Every child gets the full row height, and left edges add up. For a 360 px row with
            // an 80 px button, the button sits at 360 to 440 and is fully shown at scrollX 80.
            child.layout(left, 0, left + child.measuredWidth, measuredHeight)
            left += child.measuredWidth
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
            }
            // Only horizontal travel beyond the slop counts, so vertical drags and taps stay with
            // the children.
            MotionEvent.ACTION_MOVE -> return abs(ev.x - downX) > touchSlop
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Moving the finger left raises scrollX. For example, scrollX 20 with lastX 200
                // and ev.x 170 gives 50, always kept within 0 to menuWidth.
                scrollTo((scrollX + (lastX - ev.x)).toInt().coerceIn(0, menuWidth), 0)
                lastX = ev.x
            }
            // With an 80 px menu, releasing at scrollX 41 opens it and releasing at 40 closes it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (scrollX > menuWidth / 2) open() else close()
        }
        return true
    }

    fun open() {
        scrollTo(menuWidth, 0)
        // Both listeners are told on every call, even when the menu is already open.
        leftScrollExpose?.onExpose()
        deleteExpose?.onExpose()
    }

    fun close() = scrollTo(0, 0)
}
