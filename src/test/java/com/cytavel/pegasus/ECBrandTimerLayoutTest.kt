/*
 * Checks how ECBrandTimerLayout splits a remaining time in milliseconds into day, hour, minute and
 * second fields, reading them back as one string in which a hidden field shows as a dash.
 */
package com.cytavel.pegasus

import android.view.View
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.view.ECBrandTimerLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ECBrandTimerLayoutTest {
    /**
     * Joins the four fields in display order; any field that is not VISIBLE becomes "-", so hiding
     * a field is part of the compared string.
     */
    private fun shown(v: ECBrandTimerLayout) = listOf(R.id.tvDay, R.id.tvHour, R.id.tvMinutes, R.id.tvSecond)
        .map { v.findViewById<TextView>(it) }
        .joinToString(" ") { if (it.visibility == View.VISIBLE) it.text.toString() else "-" }

    @Test
    fun daysShowOnlyAboveThreeDaysAndAPastDeadlineShowsZero() {
        val v = ECBrandTimerLayout(RuntimeEnvironment.getApplication())
        // 270,000,000 ms is 75 hours. That is above 72, so the day field shows 3 and the hour
        // field shows the remaining 03.
        v.onTick(270_000_000)
        assertEquals("3天 03 00 00", shown(v))
        // 259,200,000 ms is exactly 72 hours, which is not above three days, so the day field is
        // hidden and all 72 hours go into the hour field.
        v.onTick(259_200_000)
        assertEquals("- 72 00 00", shown(v))
        // bindData takes an absolute deadline; one that is a second in the past shows zeros, not
        // negative fields.
        v.bindData(System.currentTimeMillis() - 1000)
        assertEquals("- 00 00 00", shown(v))
    }
}
