package com.cytavel.mapbundle

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.amap.api.location.APSService
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** AMap's location client as the start sets it going. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class AMapLocationTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        System.clearProperty("robolectric.bindRealServices")
    }

    @Test
    fun afterTheConsentTheSystemsFixesReachTheMapsListenerThroughAMapsClient() {
        // Bound as the system binds it: created and bound if the manifest declares it, else the bind fails.
        System.setProperty("robolectric.bindRealServices", "true")
        val service = ComponentName(app, APSService::class.java)
        if (app.packageManager.resolveService(Intent().setComponent(service), 0) == null) shadowOf(app).declareComponentUnbindable(service)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        app.getSharedPreferences("sp_hello_bike_app", 0).edit().putBoolean("home_isHasShowPermission", true).commit()
        Robolectric.buildActivity(PortalActivity::class.java).setup()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finish_tv).performClick()
        val fixes = ArrayList<Location>()
        LocationManager.getInstance().addLocationChangedListener { fixes.add(it) }
        val system = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
        // a GPS receiver's fix each second, with the satellites it used; AMap's client and service run on their own
        // threads in real time, so each simulated second also gives them 100 ms to keep up with the paused clock
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(100)
            system.simulateLocation(Location("gps").apply {
                latitude = 31.2; longitude = 121.5; altitude = 4.0; speed = 1f; accuracy = 5f
                time = System.currentTimeMillis(); extras = Bundle().apply { putInt("satellites", 8) }
            })
            fixes.size >= 2
        }
        // fix after fix, each moved onto AMap's own grid, a few hundred metres off
        assertEquals(listOf(31.2, 31.2), fixes.take(2).map { Math.round(it.latitude * 100) / 100.0 })
    }
}
