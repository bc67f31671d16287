/*
 * Draws one bar and its year label from the LocalCalendar given to setCalendar, and redraws on
 * each call. Nothing is drawn before the first call.
 */
package com.cytavel.userbundle.business.traveldata.view.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * One year's bar on the total chart: height = the year's mileage over the axis top of the
 * largest year, the year written under it.
 */
class AmountItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var calendar: LocalCalendar? = null
    private val density = resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2B7CFF") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#879099")
        textSize = 11 * density
        textAlign = Paint.Align.CENTER
    }

    fun setCalendar(calendar: LocalCalendar) {
        this.calendar = calendar
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val item = calendar ?: return
        // The bottom 20dp are kept free for the year label.
        val chartHeight = height - 20 * density
        val entity = item.calendarEntity
        val top = CalendarUtil.getChartLimitHeight(entity?.maxMileage ?: 0f)
        // The bar height is the mileage over the axis top, clamped to 0..1. With a 100px chart, 3
        // over a top of 8 gives 37.5px, and no data gives no bar.
        val barHeight = chartHeight * ((entity?.outSideMileage ?: 0f) / top).coerceIn(0f, 1f)
        val center = width / 2f
        // The bar is centred and a third of the view's width.
        canvas.drawRect(center - width / 6f, chartHeight - barHeight, center + width / 6f, chartHeight, barPaint)
        canvas.drawText(item.year.toString(), center, height - 6 * density, textPaint)
    }
}
