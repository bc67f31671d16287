/*
 * Exercises Advert.init and HBHelloReport's batching against the GatewayStandIn, whose state lists
 * each delivered report in "adCallbacks" as "SHOWED id" or "CLICK id". A click goes out at once
 * and only once per creative. Impressions that are not real-time are held until ten are queued or
 * until the MainScreen activity is destroyed. waitForCallbacks pumps the main looper until that
 * list reaches a given size.
 */
package com.cytavel.advertbundle

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.plugincore.hello.HBHelloReport
import com.cytavel.ads.config.HBAdsConfig
import com.cytavel.ads.reporter.ExtendParams
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.magiccube.v2.configs.MagicCube
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Empty activity returned by getActivityClass, so destroying it counts as the end of the main
 * screen.
 */
class MainScreen : Activity()

@RunWith(RobolectricTestRunner::class)
class AdvertTest {
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    @Test
    fun initSetsUpTheAdSdkAndTheMainScreensEndSendsWaitingReports() {
        AdsActions.load()
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchManager.getInstance().init(app)
        // The test expects the "pro" argument to yield a release ads config.
        Advert.init(app, "pro", object : Advert.AdvertInterface {
            override fun onContextUpdate(context: Context) {}
            override fun getActivityClass(): Class<out Activity> = MainScreen::class.java
            override fun isEnabled() = true
        })
        assertTrue(AdsUtil.adsConfig.isRelease)
        assertNotNull(MagicCube.getInstance().getLocationManager())

        // An impression that is not real-time waits for a batch or for the SDK to shut down.
        HBHelloReport.reportImpression(app, false, HBAdCreativeBean().apply { id = "c1"; adUnitId = "u1" })
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(standIn.state["adCallbacks"])

        // Creating and then destroying MainScreen is what sends the held impression.
        Robolectric.buildActivity(MainScreen::class.java).create().destroy()
        waitForCallbacks(1)
        assertEquals(listOf("SHOWED c1"), standIn.state["adCallbacks"])
    }

    /**
     * Returns once adCallbacks holds count entries or about five seconds have passed; a missing or
     * non-list value counts as zero.
     */
    private fun waitForCallbacks(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (((standIn.state["adCallbacks"] as? List<*>)?.size ?: 0) < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun eachCreativeReportsOneClickAtOnceAndImpressionsGoByTens() {
        AdsActions.load()
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchManager.getInstance().init(app)
        AdsUtil.init(app, HBAdsConfig(FetchManager.getInstance().getRetrofit("platform")))
        val clicked = HBAdCreativeBean().apply { id = "k"; adUnitId = "u2" }
        HBHelloReport.reportClickedWithBusInfo(app, clicked, ExtendParams())
        // The second click on the same creative must add nothing: only one CLICK entry is ever
        // recorded.
        HBHelloReport.reportClickedWithBusInfo(app, clicked, ExtendParams())
        waitForCallbacks(1)
        val impression = { n: Int -> HBHelloReport.reportImpression(app, false, HBAdCreativeBean().apply { id = "i$n"; adUnitId = "u3" }) }
        (1..9).forEach(impression)
        // Nine impressions stay below the batch size; the short sleep and idle give any early send
        // time to appear before the size check.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, (standIn.state["adCallbacks"] as List<*>).size)
        // The tenth impression fills the batch, so all ten are sent in order after the click.
        impression(10)
        waitForCallbacks(11)
        assertEquals(listOf("CLICK k") + (1..10).map { "SHOWED i$it" }, standIn.state["adCallbacks"])
    }
}
