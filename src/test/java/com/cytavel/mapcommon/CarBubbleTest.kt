/*
 * Drives the car info-window adapter through order statuses and checks the text it renders.
 * Pick-up shows distance and ETA with an optional relay hint, onboard figures get their own
 * bubble, and an unknown status has no window. Waiting shows a countdown that turns into a late
 * notice.
 */
package com.cytavel.mapcommon

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.cytavel.majia.R
import com.cytavel.mapcommon.ui.widget.VehicleCarBubbleInfoWindowAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CarBubbleTest {
    /**
     * Keeps the owner RESUMED for the whole life of the adapter built from it.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }
    private val adapter = VehicleCarBubbleInfoWindowAdapter(owner, RuntimeEnvironment.getApplication())
    private val marker = Marker(null, MarkerOptions(), "car")

    private fun text(view: View?, id: Int) = view!!.findViewById<TextView>(id).text.toString()

    @Test
    fun pickupBubbleShowsDistanceEtaAndRelayHint() {
        adapter.refreshStatus(20)
        adapter.setPickUpShowRelayHint(true)
        // 1530 m shows as 1.5公里 and 250 s as 5分钟, so 4 minutes 10 seconds count as 5.
        adapter.refreshRouteInfo(1530f, 250)
        val view = adapter.getInfoWindow(marker)
        assertEquals("1.5公里", text(view, R.id.textDistance))
        assertEquals("5分钟", text(view, R.id.textTime))
        assertEquals("司机即将完成上一单", text(view, R.id.relayOrderHint))
        // onboard figures go to their own bubble; a status without a bubble shows no window
        adapter.refreshStatus(50)
        adapter.refreshRouteInfo(800f, 30)
        // Under one kilometre the distance is shown in metres, here 800米.
        assertEquals("800米", text(adapter.getInfoWindow(marker), R.id.textDistance))
        adapter.refreshStatus(99)
        assertNull(adapter.getInfoWindow(marker))
    }

    @Test
    fun waitingBubbleCountsDownOrTellsTheDriverIsLate() {
        adapter.refreshStatus(40)
        val now = System.currentTimeMillis()
        // Arrival 60 s ago with 300 s allowed leaves 240 s, shown as 04:00.
        adapter.refreshStatus(40, now - 60_000, 300_000)
        val view = adapter.getInfoWindow(marker)
        assertEquals("司机已到达", text(view, R.id.textMessage))
        assertEquals(View.VISIBLE, view!!.findViewById<View>(R.id.hLCountdownLayout).visibility)
        assertEquals("04:00", text(view, R.id.hlCountdownText))
        // 400 s is past the 300 s allowed; the view fetched earlier is updated in place, so it
        // shows the late text and hides the countdown.
        adapter.refreshStatus(40, now - 400_000, 300_000)
        assertEquals("  你已迟到", text(view, R.id.textMessage))
        assertEquals(View.GONE, view.findViewById<View>(R.id.hLCountdownLayout).visibility)
    }
}
