/*
 * Starts PortalActivity against the splash ad cache and GatewayStandIn. The first test seeds the
 * cache and a material file by hand and follows the countdown until the overlay goes. The second
 * serves creatives from the gateway and checks that the next start shows the current one. The
 * third starts with nothing cached. The start() helper builds the activity and idles the main
 * looper before views are looked up, and material files are named by the absolute hash of their
 * url under Setting.PATH.
 */
package com.cytavel.advertbundle

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.cytavel.ads.dataservice.datacache.HBAdContentCache
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.seeting.Setting
import com.cytavel.ads.widget.splash.HBSplashAdView
import com.cytavel.ads.widget.splash.worker.HBSplashLoadDataWorker
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.atlas.utils.UserConfigUtils
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit

/** The splash ad as the start shows it: PortalActivity lays AdvertPage over the screen and takes it away when the ad ends. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class SplashAdTest {

    private val standIn = GatewayStandIn().start()
    /**
     * Used both as the creative's impid and as the key in the gateway's ads state, so the
     * hand-filled cache and the served ads target the same unit.
     */
    private val unit = "d17fd3f0f39d403ca2cada1b8b625a07"

    @After
    fun tearDown() {
        standIn.stop()
    }

    private fun start(): PortalActivity {
        val portal = Robolectric.buildActivity(PortalActivity::class.java).setup().get()
        // Runs what the start posted to the main looper, so the overlay state checked afterwards
        // is settled.
        shadowOf(Looper.getMainLooper()).idle()
        return portal
    }

    @Test
    fun aCachedSplashShowsItsPictureCountsDownAndLeavesTheHomePage() {
        val url = "http://img.example/splash.png"
        // Writes the material where the cache looks for it, Setting.PATH plus abs(url.hashCode());
        // the second test waits on a file with the same naming.
        File(Setting.PATH, Math.abs(url.hashCode()).toString()).writeBytes(ByteArray(4))
        HBAdContentCache.cacheContents(listOf(HBAdSourcesBean().apply {
            impid = unit
            creative = listOf(HBAdCreativeBean().apply {
                id = "s1"
                templateId = "temp_img"
                advertiser = "hello"
                modeSegment = HBAdCreativeBean.ModeSegment().apply { image = HBAdCreativeBean.Image().apply { this.url = url } }
                // showTimeLimit 3000 sets the countdown traced below, and the display period runs
                // from 2000 to 2999, so the creative counts as current.
                ext = HBAdCreativeBean.Ext().apply {
                    showTimeLimit = 3000
                    capFrequency = 3
                    displayPeriod = listOf(HBAdCreativeBean.DisplayPeriod().apply { start = "2000-01-01 00:00:00"; end = "2999-01-01 00:00:00" })
                }
            })
        }))
        val portal = start()
        val splash = portal.findViewById<HBSplashAdView>(R.id.splashView)
        assertNotNull(portal.findViewById<View>(R.id.adSplashRoot))
        // One child in the splash view means the creative was laid in.
        assertEquals(1, splash.childCount)
        // After 1500 ms of the 3000 ms limit, the skip label ends in 2.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS)
        assertEquals("跳过 2", portal.findViewById<TextView>(R.id.tvSkip).text.toString())
        // At 3500 ms the limit has passed, so the overlay root is gone from the page.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertNull(portal.findViewById<View>(R.id.adSplashRoot))
    }

    @Test
    fun aServedCurrentCreativeIsDownloadedAtTheFirstStartAndShownAtTheNextNotTheExpiredOne() {
        AdsActions.load()
        System.setProperty("cytavel.gateway.url", standIn.url)
        // WorkManager runs work only in the app's default process, which Robolectric's application info leaves unnamed;
        // initialize keeps the JVM's first WorkManager (an earlier test's, which found no process name), so this test
        // hands the start a fresh one.
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.processName = app.packageName
        val config = androidx.work.Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        // Two temp files, given as file: URIs and keyed by the creative ids "old" and "now", serve
        // as the picture urls.
        val pictures = listOf("old", "now").associateWith { File.createTempFile(it, ".png").apply { writeBytes(ByteArray(8)) }.toURI().toString() }
        // pictures[id] ties each creative to its own file; the two creatives differ only in id and
        // in the end of their display period.
        fun creative(id: String, end: String) = mapOf("id" to id, "templateId" to "temp_img", "advertiser" to "hello",
            "segment" to mapOf("image" to mapOf("url" to pictures[id])),
            "ext" to mapOf("capFrequency" to 3, "displayPeriod" to listOf(mapOf("start" to "2000-01-01 00:00:00", "end" to end))))
        // "old" ended in 2000 and "now" ends in 2999, so only "now" is current.
        standIn.state["ads"] = mapOf(unit to listOf(creative("old", "2000-12-31 00:00:00"), creative("now", "2999-01-01 00:00:00")))
        start()
        // The first start downloads the material under the abs hash of its url, as in the first
        // test; waitUntil blocks until the file is there.
        val material = File(Setting.PATH, Math.abs(pictures["now"]!!.hashCode()).toString())
        waitUntil { material.exists() }
        // At the first start the user went through the permission explanation; the next start shows the splash at once.
        UserConfigUtils.setShowPermissionDialog(app, false)
        // The second start reads the cache that the first one filled and shows the unexpired
        // creative.
        val splash = start().findViewById<HBSplashAdView>(R.id.splashView)
        assertEquals("now", splash.creativeBean?.id)
        assertEquals(1, splash.childCount)
    }

    @Test
    fun withoutACachedSplashTheOverlayGoesAtOnceAndTheNextSplashIsFetched() {
        // Nothing is cached here, so the overlay root is already gone right after the start.
        val portal = start()
        assertNull(portal.findViewById<View>(R.id.adSplashRoot))
        // The fetch is enqueued as unique work named after HBSplashLoadDataWorker; one entry shows
        // the start asked for it once.
        val fetch = androidx.work.WorkManager.getInstance(portal)
            .getWorkInfosForUniqueWork(HBSplashLoadDataWorker::class.java.name).get()
        assertEquals(1, fetch.size)
    }
}
