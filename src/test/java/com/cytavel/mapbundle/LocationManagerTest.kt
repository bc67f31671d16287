/*
 * Tests the shared LocationManager. A start without location permission reports code -2 to fail
 * listeners. Once permission is granted, fed fixes go out to map, option and fail listeners, and
 * the latest good fix becomes the current position and the stored city. A second test checks that
 * the one-shot lookups, callback and suspend, answer at once when no fix can be taken.
 */
package com.cytavel.mapbundle

import android.Manifest
import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.maps.LocationSource
import com.cytavel.configcenterclient.ConfigCenterManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun fix(code: Int) = AMapLocation("gps").apply {
        latitude = 31.2
        longitude = 121.5
        city = "上海市"
        cityCode = "021"
        adCode = "310115"
        errorCode = code
    }

    @Test
    fun continuousLocationReachesListenersAndPrefs() {
        ConfigCenterManager.init(app)
        val lm = LocationManager.getInstance()
        // Called before any start so that a good fix can be written to the "sp_last_location_city"
        // prefs read back at the end.
        lm.initCityPrefs(app)
        val fails = ArrayList<Int>()
        val failListener = LocationManager.OnLocationFailListener { code, _ -> fails.add(code) }
        lm.addLocationFailListener(failListener)
        // No permission has been granted yet, so this start fails synchronously with -2; the
        // assert follows at once with no waiting.
        lm.startLocation(app, "sceneA")
        assertEquals(listOf(-2), fails)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val mapFixes = ArrayList<android.location.Location>()
        val mapListener = LocationSource.OnLocationChangedListener { mapFixes.add(it) }
        val optionEvents = ArrayList<String>()
        val option = object : OptionLocationListener {
            override fun getBusinessOption() = BusinessOption("biz", 500)
            override fun onLocationSuccess(location: AMapLocation?) { optionEvents.add("ok") }
            override fun onLocationFail(errorCode: Int, msg: String?) { optionEvents.add("fail$errorCode") }
        }
        lm.addLocationChangedListener(mapListener)
        lm.addOptionLocationListener(option)
        // Same scene name as the failed start; with the permission granted it now goes through.
        lm.startLocation(app, "sceneA")
        lm.onLocationChanged(fix(0))
        lm.onLocationChanged(fix(0))
        // Error code 4 is not passed to the map listener, so three fixes leave two in mapFixes,
        // and 4 is appended to fails after the earlier -2.
        lm.onLocationChanged(fix(4))

        // map listeners get every fix; the option listener one callback a second at most (500 -> 1000 ms)
        assertEquals(2, mapFixes.size)
        // The two good fixes come within the same second, so only the first reaches the option
        // listener, and the code-4 fix adds no "fail4" entry.
        assertEquals(listOf("ok"), optionEvents)
        assertEquals(listOf(-2, 4), fails)
        assertEquals(121.5, lm.currentLatLng.longitude, 0.0)
        val prefs = app.getSharedPreferences("sp_last_location_city", Context.MODE_PRIVATE)
        assertEquals("310115", prefs.getString("lastAdCode", null))
        assertEquals("021", lm.cityCode)
        lm.removeLocationChangedListener(mapListener)
        lm.removeOptionLocationListener(option)
        lm.removeLocationFailListener(failListener)
        // getInstance hands out a shared manager, so every listener and the scene are undone
        // before the test ends.
        lm.stopLocation("sceneA")
    }

    @Test
    fun onceLocationWithoutPermissionAnswersAtOnce() {
        var code = 0
        LocationManager.getInstance().getOnceLocation(app, object : LocationListener {
            override fun onLocationSuccess(location: AMapLocation?) {}
            override fun onLocationFail(errorCode: Int, msg: String?) { code = errorCode }
        })
        assertEquals(-2, code)
        // Without permission the suspend variant also returns null rather than a fix.
        assertNull(runBlocking { LocationManagerUtil.getOnceLocationSuspend(app) })
        // a client that cannot be made (no context) answers null at once instead of timing out
        assertNull(runBlocking { LocationManagerUtil.getOnceLocationSuspend(null, 2000) })
    }
}
