/*
 * Covers four small map pieces. MapManager passes on LocationManager fixes only while active, and
 * CoverCache removes items by group id or by a keep list. The ride callback converts duration and
 * distance, and the sensor manager keeps a bounded buffer of recent fixes.
 */
package com.cytavel.mapbundle

import com.amap.api.location.AMapLocation
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.CircleOptions
import com.amap.api.services.route.RidePath
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.mapbundle.cover.CoverCache
import com.cytavel.mapbundle.cover.circle.CoverCircleItem
import com.cytavel.mapbundle.cover.circle.ParkCircleItem
import com.cytavel.mapbundle.overlay.DefaultRideRouteCallbcakProbe
import com.cytavel.mapbundle.sensor.HLDeviceSensorManagerImpl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapCoreTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun fix(lat: Double) = AMapLocation("gps").apply {
        latitude = lat
        longitude = 121.5
        errorCode = 0
    }

    /** A circle that says whether AMap would let it go. */
    private class Circle(id: String, private val removable: Boolean) : CoverCircleItem() {
        init { this.id = id }
        override fun createOptions() = CircleOptions()
        override fun remove() = removable
    }

    @Test
    fun mapManagerFeedsItsMapFromLocationManager() {
        ConfigCenterManager.init(app)
        val fixes = ArrayList<android.location.Location>()
        val manager = MapManager(app, null)
        // Activation makes the manager a receiver of the singleton LocationManager's fixes.
        manager.activate(LocationSource.OnLocationChangedListener { fixes.add(it) })
        LocationManager.getInstance().onLocationChanged(fix(31.0))
        // After deactivate the 31.1 fix must not reach the listener, so only 31.0 is recorded.
        manager.deactivate()
        LocationManager.getInstance().onLocationChanged(fix(31.1))
        assertEquals(listOf(31.0), fixes.map { it.latitude })
        manager.release()
        assertNull(manager.cameraPosition)
    }

    @Test
    fun coverCacheRemovesOnlyMatchingRemovableItems() {
        val cache = CoverCache.getInstance()
        cache.putItem("a", Circle(ParkCircleItem.TAG, true))
        cache.putItem("b", Circle(ParkCircleItem.TAG, false))
        cache.putItem("c", Circle("other", true))
        cache.putItem("d", Circle("", true))
        cache.removeItems(ParkCircleItem.TAG, com.cytavel.mapbundle.cover.data.CoverType.coverCircle())
        // "b" refuses removal, "c" is another group, "d" has no group and so matches any
        assertEquals(setOf("b", "c"), listOf("a", "b", "c", "d").filter { cache.getItem<Circle>(it) != null }.toSet())
        cache.putItem("e", Circle("other", true))
        // Keeps "c" by key and drops "e", which shares the group "other" and can be removed.
        cache.removeCirclesExcept("other", arrayListOf("c"))
        assertEquals(listOf("c"), listOf("c", "e").filter { cache.getItem<Circle>(it) != null })
        // With an empty keep list every removable item goes; of "b" and "c" only "b" refuses
        // removal, so one circle is expected to remain.
        cache.removeAllExcept(arrayListOf())
        assertEquals(1, cache.getCircles<Circle>().size)
    }

    @Test
    fun routeDurationRoundsUpAndDistanceTruncates() {
        val cb = DefaultRideRouteCallbcakProbe(app)
        val path = RidePath().apply { duration = 61; distance = 1234.9f }
        // 61 s becomes 2 minutes because a part minute rounds up; 60 s gives exactly 1, as checked
        // below.
        assertEquals(2L, cb.getDuration(path))
        // With 0 as the second argument the raw 61 comes back unconverted.
        assertEquals(61L, cb.getDuration(path, 0))
        // 1234.9 m becomes 1234 because the fraction is dropped, not rounded.
        assertEquals(1234, cb.getDistance(path))
        path.duration = 60
        assertEquals(1L, cb.getDuration(path))
    }

    @Test
    fun sensorFeaturesKeepAtMostFiveFixes() {
        val sensors = HLDeviceSensorManagerImpl()
        // Six fixes with latitudes 31 to 36 go into a buffer that holds five.
        for (i in 1..6) sensors.onLocationChanged(fix(30.0 + i))
        val json = JSONObject(sensors.getUserFeatureJson())
        val lats = json.getJSONArray("locFeature").let { a -> (0 until a.length()).map { a.getJSONObject(it).getDouble("lat") } }
        // when full, the oldest entry gives way to the incoming fix
        assertEquals(listOf(32.0, 33.0, 34.0, 35.0, 36.0), lats)
        // Reading the user features empties the buffer, so a second read has no locFeature.
        assertTrue(JSONObject(sensors.getUserFeatureJson()).isNull("locFeature"))
        // The current-feature JSON is not emptied by that read and still lists the latest fix, 36,
        // first.
        assertEquals(36.0, JSONObject(sensors.getCurrentFeatureJson()).getJSONArray("locFeature").getJSONObject(0).getDouble("lat"), 0.0)
    }
}
