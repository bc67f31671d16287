/*
 * Installs an A/B source that records the city code it is asked with and answers the grey switch
 * as open. It then finds the map's after-home action among the router's configuration services and
 * runs it. The action works off the main thread, so the test idles the main looper until the grey
 * flag turns on, then checks that the source was asked exactly once and that the recommend config
 * was cached. tearDown clears the source, the flag and the cached config, since all three are
 * shared across tests.
 */
package com.cytavel.map

import android.os.Looper
import com.cytavel.abtest.core.AbTestSource
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration
import com.cytavel.map.splash.HLMapInitManager
import com.cytavel.recommend.utils.MapABUtil
import com.cytavel.router.HelloRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The map's after-home action, as the program registers it, turns on the self-recommend grey. */
@RunWith(RobolectricTestRunner::class)
class MapInitTest {

    @After
    fun tearDown() {
        CytaVelAbTest.source = null
        MapABUtil.setGreyEnabled(false)
        MapABUtil.setCachedConfig(null)
    }

    @Test
    fun afterHomeActionAsksTheCityGreyAndKeepsTheRecommendConfig() {
        val asked = ArrayList<String?>()
        CytaVelAbTest.source = AbTestSource { id, _, params ->
            asked.add(params["hit_citycode"])
            AbTestResult(id, "v1", mapOf("isOpen" to "1"))
        }
        // single() fails the test unless exactly one HLMapInitManager is among the registered
        // services.
        val action = HelloRouter.getServices(IActionUpdateConfiguration::class.java)
            .filterIsInstance<HLMapInitManager>().single()
        assertFalse(MapABUtil.isGreyEnabled())

        action.asyncUpdateConfiguration(RuntimeEnvironment.getApplication())
        // Runs up to 100 rounds of idling plus a 10 ms sleep, about one second, before the
        // assertion below decides.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (MapABUtil.isGreyEnabled()) break
            Thread.sleep(10)
        }
        assertTrue(MapABUtil.isGreyEnabled())
        assertEquals(1, asked.size)
        // the recommend config is kept: no source lookup when the spot manager reads it
        assertNotNull(MapABUtil.getCachedConfig())
    }
}
