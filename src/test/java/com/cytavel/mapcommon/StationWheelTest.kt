/*
 * Flings a non-cyclic three-item VehicleWheelView by running its InertiaTimerTask by hand. It
 * checks that the wheel settles on the last item and reports that index to the selection listener.
 */
package com.cytavel.mapcommon

import android.os.Looper
import com.cytavel.mapcommon.ui.widget.wheelview.adapter.WheelAdapter
import com.cytavel.mapcommon.ui.widget.wheelview.timer.InertiaTimerTask
import com.cytavel.mapcommon.ui.widget.wheelview.view.VehicleWheelView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StationWheelTest {
    private val areas = listOf("东门", "南门", "北门")

    @Test
    fun aFlingStopsAtTheEndOfANonCyclicWheelAndReportsThatItem() {
        var selected = -1
        val wheel = VehicleWheelView(RuntimeEnvironment.getApplication()).apply {
            setCyclic(false)
            // rows taller than four fling steps, as on a device
            setLineSpacingMultiplier(2.2f)
            setCenterTextSize(48f)
            setAdapter(object : WheelAdapter<String> {
                override fun getItem(position: Int) = areas[position]
                override fun getItemsCount() = areas.size
                override fun indexOf(item: String) = areas.indexOf(item)
            })
            setOnItemSelectedListener { selected = it }
        }
        // a hard upward fling is clamped, bounces off the last item and settles there
        val fling = InertiaTimerTask(wheel, -9000f)
        // Runs the task 300 times on the test thread in place of a timer, enough steps for the
        // fling to come to rest.
        repeat(300) { fling.run() }
        // The selection is delivered through the main looper, so the looper is idled before
        // selected is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, selected)
        assertEquals("北门", areas[wheel.currentItem])
    }
}
