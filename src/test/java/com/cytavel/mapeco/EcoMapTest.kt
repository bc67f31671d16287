/*
 * Covers the eco carpool publish map and its effect on the main map. A start chosen on the publish
 * map reaches the main map's selected POI and bubble. A new end clears the drawn route, so the
 * next loop tick no longer reads it. A publish map restored from the back stack sends exactly one
 * start broadcast. Fragments are hosted in a Robolectric activity, and the main looper is advanced
 * so posted work and local broadcasts are delivered before assertions.
 */
package com.cytavel.mapeco

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amap.api.location.AMapLocation
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapeco.main.EcoMainMapFragment
import com.cytavel.mapeco.publish.EcoPublishMapFragment
import com.cytavel.mapeco.publish.vm.EcoPublishMapVm
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.route.IVehicleOverlay
import com.cytavel.vehiclemap.component.route.VehicleRouteOptions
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
        // A location fix at 30.0, 120.0 is in place before either map starts.
        LocationManager.getInstance().onLocationChanged(AMapLocation("gps").apply { latitude = 30.0; longitude = 120.0; errorCode = 0 })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val main = EcoMainMapFragment()
        val publish = EcoPublishMapFragment()
        // Both fragments share one container, so both views are live at once.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, main).add(android.R.id.content, publish).commitNow()
        // Two seconds lets both maps finish their startup work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // the publish map broadcasts its start; the main map moves there and shows it as the pickup point
        val poi = VehiclePoi(lat = 30.1, lon = 120.2, shortAddr = "西湖文化广场", longAddr = "杭州市西湖文化广场")
        publish.getPublishMap().setStartPoi(poi)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The main map holds the same POI that was chosen on the publish map.
        assertEquals(poi, main.ecoMainMap.getSelectedPoiLiveData().value)
        // The bubble shows only the short address, not longAddr.
        assertEquals("西湖文化广场", main.requireView().findViewById<TextView>(R.id.tvBubble).text.toString())
    }

    @Test
    fun aNewEndDropsTheOldRouteFromTheNextZoom() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val publish = EcoPublishMapFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, publish).commitNow()
        val map = publish.getPublishMap()
        map.setStartPoi(VehiclePoi(lat = 30.1, lon = 120.2))
        map.setEndPoi(VehiclePoi(lat = 30.3, lon = 120.4))
        var routeRead = 0
        (map as EcoPublishMapVm).overlayLiveData.value = object : IVehicleOverlay {
            override fun show() {}
            override fun setVisible(visible: Boolean) {}
            override fun remove() {}
            override fun applyOptions(options: VehicleRouteOptions) {}
            override suspend fun applyOptionsSuspend(options: VehicleRouteOptions) {}
            override fun getPoints(all: Boolean): List<VehicleLatLng> = listOf(VehicleLatLng(30.2, 120.3)).also { routeRead++ }
            override fun distanceAndDuration(): Pair<Number, Number> = 1000 to 300
        }
        // A different end makes the previous route stale.
        map.setEndPoi(VehiclePoi(lat = 30.5, lon = 120.6))
        waitUntil { map.overlayLiveData.value == null } // the endpoints are shown again 50 ms later
        // Reads made before the overlay was cleared do not count.
        routeRead = 0
        // One loop tick drives the periodic zoom; with the overlay gone, it must not read route
        // points.
        publish.onLoopTick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, routeRead)
    }

    @Test
    fun aPublishMapBackFromTheBackStackAnnouncesANewStartOnce() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val publish = EcoPublishMapFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, publish).commitNow()
        // Replacing it with an empty fragment on the back stack destroys the publish map's view.
        // Popping brings it back, so its view has been created twice.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        activity.supportFragmentManager.executePendingTransactions()
        activity.supportFragmentManager.popBackStackImmediate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        var announced = 0
        // Registered after the restore, so only broadcasts from the following setStartPoi are
        // counted.
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { announced++ }
        }, IntentFilter("HL_ACTION_START_LOCATION_CHANGE"))
        publish.getPublishMap().setStartPoi(VehiclePoi(lat = 30.1, lon = 120.2))
        shadowOf(Looper.getMainLooper()).idle()
        // Expects exactly one broadcast for one new start, despite the two view creations.
        assertEquals(1, announced)
    }
}
