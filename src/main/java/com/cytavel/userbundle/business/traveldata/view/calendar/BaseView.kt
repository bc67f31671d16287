/*
 * Draws the item list it is given. CalendarViewPager fills those items in place, so an invalidate
 * after a load shows the data. The mode chooses between bars and a month grid, both for drawing
 * and for hit testing. Taps go to pager.select.
 */
package com.cytavel.userbundle.business.traveldata.view.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import java.util.Calendar

/**
 * One page of a travel chart. Week and year pages draw a bar for each day or month (height =
 * mileage over the chart's axis top), month pages draw the month's days in a grid with the days
 * travelled marked. A tap selects the day under it.
 */
@SuppressLint("ViewConstructor")
class BaseView(
    context: Context,
    private val pager: CalendarViewPager,
    private val mode: CalendarViewPager.Mode,
    @JvmField val mItems: MutableList<LocalCalendar>
) : View(context) {

    private val density = resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2B7CFF") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#879099")
        textSize = 11 * density
        textAlign = Paint.Align.CENTER
    }
    private val labelHeight = 20 * density

    /** Blank days before the first of the month, Monday first. */
    private val offset: Int
        get() = (mItems.firstOrNull()?.toCalendar()?.get(Calendar.DAY_OF_WEEK)?.plus(5) ?: 0) % 7

    /**
     * offset maps Sunday (1) to 6 and Monday (2) to 0. Rows are the blank days plus the days,
     * rounded up to whole weeks. A month starting on Wednesday (offset 2) with 31 days gives (2 +
     * 31 + 6) / 7 = 5 rows.
     */
    private val rows: Int
        get() = (offset + mItems.size + 6) / 7

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn for an empty page or before layout.
        if (mItems.isEmpty() || width == 0) return
        if (mode == CalendarViewPager.Mode.MONTH) drawMonth(canvas) else drawBars(canvas)
    }

    private fun drawBars(canvas: Canvas) {
        val slot = width.toFloat() / mItems.size
        val chartHeight = height - labelHeight
        // The axis top comes from the first item, which carries the page's largest mileage once
        // the page has loaded. Before that it is 2.
        val top = CalendarUtil.getChartLimitHeight(mItems[0].calendarEntity?.maxMileage ?: 0f)
        mItems.forEachIndexed { index, item ->
            val center = slot * index + slot / 2
            val mileage = item.calendarEntity?.outSideMileage ?: 0f
            val barHeight = chartHeight * (mileage / top).coerceIn(0f, 1f)
            canvas.drawRect(center - slot / 6, chartHeight - barHeight, center + slot / 6, chartHeight, barPaint)
            // Year pages label months; week pages label month.day.
            val label = if (mode == CalendarViewPager.Mode.YEAR) "${item.month}月" else "${item.month}.${item.day}"
            canvas.drawText(label, center, height - 6 * density, textPaint)
        }
    }

    private fun drawMonth(canvas: Canvas) {
        val cellWidth = width / 7f
        val cellHeight = height.toFloat() / rows
        mItems.forEachIndexed { index, item ->
            val cell = index + offset
            val cx = cellWidth * (cell % 7) + cellWidth / 2
            val cy = cellHeight * (cell / 7) + cellHeight / 2
            // Only days with mileage get the filled circle.
            if ((item.calendarEntity?.outSideMileage ?: 0f) > 0f) {
                canvas.drawCircle(cx, cy, minOf(cellWidth, cellHeight) / 2.5f, barPaint)
            }
            canvas.drawText(item.day.toString(), cx, cy + textPaint.textSize / 3, textPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && mItems.isNotEmpty() && width > 0) {
            if (mode == CalendarViewPager.Mode.MONTH) {
                val cellWidth = width / 7f
                val cellHeight = height.toFloat() / rows
                val column = (event.x / cellWidth).toInt().coerceIn(0, 6)
                val row = (event.y / cellHeight).toInt()
                // Reverses the grid placement. Taps on blank cells before the 1st or after the
                // last day fall outside mItems and are ignored.
                val index = row * 7 + column - offset
                if (index in mItems.indices) {
                    // The cell's top-left corner is reported as the day's place.
                    pager.select(this, (column * cellWidth).toInt(), (row * cellHeight).toInt(), mItems[index])
                }
            } else {
                // Picks the slot under the finger, clamped so that a tap at an edge still selects
                // a bar.
                val index = (event.x / (width.toFloat() / mItems.size)).toInt().coerceIn(0, mItems.size - 1)
                pager.select(this, event.x.toInt(), event.y.toInt(), mItems[index])
            }
        }
        // Returns true for every event so that the ACTION_UP after a down still arrives.
        return true
    }
}
