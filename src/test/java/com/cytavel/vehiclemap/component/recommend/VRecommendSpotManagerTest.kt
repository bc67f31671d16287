/*
 * Builds a VRecommendSpotManager on a resumed lifecycle and a VehicleMapGD, over an AMap whose
 * reflective engine answers each call with false, zero or null. One test checks the attach status
 * the manager publishes after its spot request fails. The other checks the spot count left in the
 * SDK's spot manager after the spots are hidden. Each test builds a new manager, so no state
 * carries over between them.
 */
package com.cytavel.vehiclemap.component.recommend

import android.content.Context
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.amap.api.maps.AMap
import com.amap.pickupspot.RecommendSpotManager
import com.autonavi.amap.mapcore.interfaces.IAMap
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** Pickup-spot manager over an AMap with no engine: the spot request fails, which is published as stat 9. */
@RunWith(RobolectricTestRunner::class)
class VRecommendSpotManagerTest {

    private fun manager(): VRecommendSpotManager {
        // Methods with primitive return types get false or zero, because a null would fail when
        // unboxed.
        val engine = Proxy.newProxyInstance(IAMap::class.java.classLoader, arrayOf(IAMap::class.java)) { _, m, _ ->
            when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                java.lang.Float.TYPE -> 0f
                Integer.TYPE -> 0
                else -> null
            }
        } as IAMap
        val aMap = AMap::class.java.getDeclaredConstructor(IAMap::class.java).apply { isAccessible = true }.newInstance(engine)
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle(): Lifecycle = registry
        }
        // The constructor is not public, so it is looked up by its four parameter types and opened
        // by reflection. The config argument is passed as null.
        val manager = VRecommendSpotManager::class.java.getDeclaredConstructor(
            Context::class.java, LifecycleOwner::class.java, IVehicleMap::class.java, IVRecommendSpotManager.Config::class.java
        ).apply { isAccessible = true }.newInstance(RuntimeEnvironment.getApplication(), owner, VehicleMapGD(aMap), null)
        return manager
    }

    @Test
    fun failedSpotRequestIsPublished() {
        val manager = manager()
        manager.initialized(VehicleLatLng(30.0, 120.0))
        // Running the main looper delivers the failed request's result to the LiveData.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(IVRecommendSpotManager.AttachRecommendSpotStat.STAT_9, manager.attachStatLiveData.value?.stat)
    }

    /** Hiding (PlatformMapFragment.pauseRecommend) leaves the map's spot manager asking for no spots. */
    @Test
    fun hidingSpotsAsksForNone() {
        val manager = manager()
        manager.hideSpots()
        // The SDK spot manager sits behind a private lazy field. Reading its value creates it if
        // hiding did not already do so.
        val sdk = (VRecommendSpotManager::class.java.getDeclaredField("recommendSpotManagerLazy").apply { isAccessible = true }.get(manager) as Lazy<*>).value
        // spotCount is a private field of the SDK class, so it is read through reflection.
        assertEquals(0, RecommendSpotManager::class.java.getDeclaredField("spotCount").apply { isAccessible = true }.get(sdk))
    }
}
