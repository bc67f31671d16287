// Stand-in for the WheelView picker library (com.contrarywind:wheelview), which no registry here serves:
// a one-line picker that shows the selected item; a tap on the upper half selects the previous item,
// on the lower half the next one (wrapping round when cyclic), and tells the listener.
package com.contrarywind.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener

/**
 * Unlike the library's wheel, which draws several items and is moved by dragging or flinging, this
 * picker draws only the selected item, steps one item a tap and tells the listener at once rather
 * than after the scroll settles.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var adapter: WheelAdapter<*>? = null
        set(value) { field = value; invalidate() }
    var currentItem: Int = 0
        set(value) { field = value; invalidate() }
    private var cyclic = true
    private var lineSpacing = 1.6f
    private var listener: OnItemSelectedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textAlign = Paint.Align.CENTER }

    init { setTextSize(17f) }

    fun setTextSize(sp: Float) {
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
        requestLayout()
    }

    fun setLineSpacingMultiplier(multiplier: Float) { lineSpacing = multiplier; requestLayout() }

    fun setCyclic(cyclic: Boolean) { this.cyclic = cyclic }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) { this.listener = listener }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = (paint.textSize * lineSpacing * 3).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val currentAdapter = adapter ?: return
        if (currentItem in 0 until currentAdapter.getItemsCount()) {
            canvas.drawText(currentAdapter.getItem(currentItem).toString(), width / 2f, height / 2f + paint.textSize / 3, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val count = adapter?.getItemsCount() ?: 0
            if (count > 0) {
                var next = currentItem + if (event.y < height / 2f) -1 else 1
                next = if (cyclic) (next + count) % count else next.coerceIn(0, count - 1)
                if (next != currentItem) {
                    currentItem = next
                    listener?.onItemSelected(next)
                }
            }
        }
        return true
    }
}
