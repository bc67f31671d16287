/*
 * Drives HBInsertAdView and HBContainerAdView end to end under Robolectric. setUp points
 * FetchManager at the GatewayStandIn's url, initialises AdsUtil with the "platform" Retrofit, and
 * stores one creative plus a 600x800 size for unit u-insert in standIn.state. load attaches an
 * insert view to a fresh activity, starts loadAd and pumps the main looper until the listener
 * reports a Dialog or an error string. The tests then inspect the template that the ad view holds
 * as its first child.
 */
package com.cytavel.ads

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.config.HBAdsConfig
import com.cytavel.ads.template.HBAdImageAndTextTemplate
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.insert.AdInsertEventListener
import com.cytavel.ads.widget.insert.HBInsertAdView
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The insert ad dialog (as interact adverts and the home cross-insert ask for it) and the container ad: a slot's creative drawn by its template. */
@RunWith(RobolectricTestRunner::class)
class InsertAdTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own started gateway,
     * stopped again in tearDown.
     */
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    /**
     * FetchManager is initialised only after the gateway url property is set, and AdsUtil gets the
     * Retrofit that FetchManager builds for "platform"; creative + map adds or overrides the
     * advertiser key with "hello".
     */
    private fun setUp(creative: Map<String, Any?>) {
        AdsActions.load()
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchManager.getInstance().init(app)
        AdsUtil.init(app, HBAdsConfig(FetchManager.getInstance().getRetrofit("platform")))
        standIn.state["ads"] = mapOf("u-insert" to listOf(creative + mapOf("advertiser" to "hello")))
        standIn.state["adExts"] = mapOf("u-insert" to mapOf("width" to 600, "height" to 800))
    }

    /**
     * Polls done for up to about five seconds, idling the paused main looper between checks so
     * posted callbacks run while background loading proceeds; on timeout it returns quietly and
     * leaves the assertions to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns the view together with what the listener saw: a Dialog on success, "code message" on
     * failure, or null if neither came within the wait.
     */
    private fun load(creative: Map<String, Any?>): Pair<HBInsertAdView, Any?> {
        setUp(creative)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var result: Any? = null
        val view = HBInsertAdView(activity)
        view.setAdUnitId("u-insert")
        view.setOnAdInsertEventListener(object : AdInsertEventListener() {
            override fun onAdSuccessToLoad(dialog: Dialog) { result = dialog }
            override fun onAdFailedToLoad(errorCode: Int, message: String?) { result = "$errorCode $message" }
        })
        view.loadAd()
        waitFor { result != null }
        return view to result
    }

    @Test
    fun anImageAndTextCreativeIsShownInTheDialogWithItsTexts() {
        // A temp file gives the creative's image a local file URI instead of a remote one.
        val picture = File.createTempFile("insert", ".png").apply { writeBytes(ByteArray(8)) }
        val (view, result) = load(mapOf("id" to "c1", "templateId" to "temp_img_text",
            "segment" to mapOf("title" to "Spring ride", "desc" to "Half price", "image" to mapOf("url" to picture.toURI().toString()))))
        // The cast throws ClassCastException if loading reported an error string instead of a
        // dialog.
        val dialog = result as Dialog
        dialog.show()
        // The loaded creative's template is read from the insert view's first child.
        val template = view.getChildAt(0) as HBAdImageAndTextTemplate
        assertEquals("Spring ride", template.findViewById<TextView>(R.id.titleTextViewAds).text.toString())
        assertEquals("Half price", template.findViewById<TextView>(R.id.descTextViewAds).text.toString())
        assertEquals("c1", template.creativeBean?.id)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun aDslCreativeWithoutAStyleShowsItsDefaultPicture() {
        // The temp_style creative carries only a style id and a default picture, and the template
        // tree is still expected to contain a RatioImageView.
        val (view, result) = load(mapOf("id" to "c2", "templateId" to "temp_style",
            "segment" to mapOf("_styleId" to "s1", "defaultImg" to "http://img.example/d.png")))
        assertTrue(result is Dialog)
        val template = view.getChildAt(0) as BaseTemplate
        assertEquals("temp_style", template.templateType.templateId)
        assertNotNull(findRatioImage(template))
    }

    @Test
    fun theContainersCloseButtonTakesTheAdAway() {
        val picture = File.createTempFile("banner", ".png").apply { writeBytes(ByteArray(8)) }
        // Calls setUp directly because the container reports onAdLoaded rather than a dialog; the
        // same u-insert data serves it.
        setUp(mapOf("id" to "b1", "templateId" to "temp_img", "segment" to mapOf("image" to mapOf("url" to picture.toURI().toString()))))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var loaded = false
        val view = HBContainerAdView(activity)
        activity.setContentView(view)
        // The clip config is set before loadAd, and the close button it yields is found afterwards
        // by the tag "hb_ad_clip_close".
        view.clipConfig = HBContainerAdView.ClipConfig().apply { closeResource = R.drawable.scan_publicity_close; width = 20; height = 20 }
        view.setAdUnitId("u-insert")
        view.setOnAdEventListener(object : HBContainerAdView.OnHBContainerAdViewEventListener() {
            override fun onAdLoaded() { loaded = true }
        }).loadAd()
        waitFor { loaded }
        val close = view.findViewWithTag<View>("hb_ad_clip_close")
        close.performClick()
        // One click on close both hides the container and removes all of its children.
        assertEquals(View.GONE, view.visibility)
        assertEquals(0, view.childCount)
    }

    /**
     * Depth-first search that returns the first RatioImageView under group, descending into nested
     * ViewGroups, or null when there is none.
     */
    private fun findRatioImage(group: android.view.ViewGroup): RatioImageView? {
        for (i in 0 until group.childCount) {
            when (val child = group.getChildAt(i)) {
                is RatioImageView -> return child
                is android.view.ViewGroup -> findRatioImage(child)?.let { return it }
            }
        }
        return null
    }
}
