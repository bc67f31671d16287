package com.cytavel.mapeco

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapeco.main.EcoMainMapFragment
import com.cytavel.mapeco.publish.EcoPublishMapFragment
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EcoMapTest {
    @Test
    fun startChosenOnThePublishMapMovesTheMainMapAndNamesItInTheBubble() {
        LocationManager.getInstance().onLocationChanged(AMapLocation("gps").apply { latitude = 30.0; longitude = 120.0; errorCode = 0 })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val main = EcoMainMapFragment()
        val publish = EcoPublishMapFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, main).add(android.R.id.content, publish).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // the publish map broadcasts its start; the main map moves there and shows it as the pickup point
        val poi = VehiclePoi(lat = 30.1, lon = 120.2, shortAddr = "西湖文化广场", longAddr = "杭州市西湖文化广场")
        publish.getPublishMap().setStartPoi(poi)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(poi, main.ecoMainMap.getSelectedPoiLiveData().value)
        assertEquals("西湖文化广场", main.requireView().findViewById<TextView>(R.id.tvBubble).text.toString())
    }
}
