package com.cytavel.vehicle.navi

import android.view.View
import android.widget.ImageView
import com.amap.api.navi.model.AMapTrafficStatus
import com.cytavel.majia.R
import com.cytavel.vehicle.middle.amap.navi.view.TrafficProgressBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrafficProgressBarTest {
    private fun status(length: Int, s: Int) = AMapTrafficStatus().apply { this.length = length; status = s }

    /** The car rides the bar at the share of the route still to go, from the top; before layout it stays. */
    @Test
    fun carFollowsTheTravelledShareOnceLaidOut() {
        val bar = TrafficProgressBar(RuntimeEnvironment.getApplication())
        val car = bar.findViewById<ImageView>(R.id.navi_sdk_apiTmcBarCar)
        val traffic = listOf(status(600, 1), status(400, 3))
        bar.update(1000, 250, traffic)
        assertEquals(0f, car.translationY)

        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 40, 200)
        bar.update(1000, 250, traffic)
        // 250 of 1000 m to go: 50 px from the top, less half the car
        assertEquals(50f - car.height / 2f, car.translationY)
        bar.update(1000, 0, traffic)
        assertEquals(-car.height / 2f, car.translationY)
    }
}
