/*
 * Checks the home cross-insert ad as the home dialog queue runs it. activity() points FetchManager
 * and AdsUtil at the GatewayStandIn and serves one image-and-text creative with a local picture
 * for the cross-insert unit. It then returns a fresh activity. One test starts HomeDialog and
 * waits for an HBAdvertDialog to show; the other calls HomeCrossInsertDialogHandler directly and
 * records the reasons it skips.
 */
package com.cytavel.advertbundle

import android.os.Looper
import androidx.activity.ComponentActivity
import com.cytavel.ads.HBMobileAds
import com.cytavel.ads.config.HBAdsConfig
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.ads.widget.insert.dialog.HBAdvertDialog
import com.cytavel.advertbundle.ads.homepage.HomeCrossInsertDialogHandler
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.routerprotocol.service.homepage.homedialog.HomeDialog
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The home page's cross-insert ad, registered by Advert.init and run by the home dialog queue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class HomeCrossInsertTest {
    private val standIn = GatewayStandIn().start()
    /**
     * The creatives and size in standIn.state are keyed by this unit id.
     */
    private val unit = "dbaf9c17f5da47e5b0ccee4fd707f5b2"

    @After
    fun tearDown() {
        standIn.stop()
    }

    /**
     * Must run before HomeDialog or the handler is used, because it sets up the gateway and the ad
     * data they load from.
     */
    private fun activity(): ComponentActivity {
        AdsActions.load()
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchManager.getInstance().init(app)
        AdsUtil.init(app, HBAdsConfig(FetchManager.getInstance().getRetrofit("platform")))
        val picture = File.createTempFile("cross", ".png").apply { writeBytes(ByteArray(8)) }
        standIn.state["ads"] = mapOf(unit to listOf(mapOf("id" to "x1", "templateId" to "temp_img_text", "advertiser" to "hello",
            "segment" to mapOf("title" to "Ride day", "image" to mapOf("url" to picture.toURI().toString())))))
        standIn.state["adExts"] = mapOf(unit to mapOf("width" to 600, "height" to 800))
        return Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    /**
     * Polls for up to about five seconds, idling the main looper every 20 ms, and returns without
     * failing on timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun theHomeDialogQueueShowsTheCrossInsertAd() {
        HomeDialog.start(activity(), null)
        // ShadowDialog tracks the most recently created dialog; the wait ends once one is showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is HBAdvertDialog && dialog.isShowing)
    }

    @Test
    fun aHiddenPageOrAShownSplashPopupSkipsTheAd() {
        val activity = activity()
        val skipped = mutableListOf<String>()
        val callback = object : IHomeDialogCallback {
            override fun onShow() { skipped += "shown" }
            override fun proceed() {}
            override fun skip(reason: String) { skipped += reason }
            override fun interrupt() {}
            // A page reported as not visible makes the handler skip with 页面不可见 (page not visible).
            override fun isPageVisible() = false
        }
        HomeCrossInsertDialogHandler().intercept(activity, null, callback)
        waitFor { skipped.isNotEmpty() }
        // With both flags set, the second intercept skips for splash-popup exclusion. It is not
        // waited on, so that skip must be reported synchronously.
        HBMobileAds.isMutual = true
        HBMobileAds.hasShownMutual = true
        HomeCrossInsertDialogHandler().intercept(activity, null, callback)
        assertEquals(listOf("页面不可见", "开屏弹窗互斥"), skipped)
    }
}
