/*
 * Checks how HBAdSplashManager picks a splash creative from an HBAdSourcesBean. A creative outside
 * its display window is passed over. One whose shows, recorded by saveTip, have reached its
 * capFrequency is refused until clear resets it. Robolectric supplies the Application that
 * AdsUtil.init needs before each test, and the creative helper builds beans with one display
 * window and an image URL.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.cytavel.ads

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.cytavel.ads.config.DefaultAdsConfig
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.seeting.Setting
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.ads.utils.JsonUtils
import com.cytavel.ads.utils.delegate.Preference
import com.cytavel.ads.widget.splash.worker.HBAdSplashManager
import com.cytavel.ads.widget.splash.worker.HBSplashLoadDataWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class HBSplashTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun init() = AdsUtil.init(app, DefaultAdsConfig())

    private fun creative(id: String, start: String, end: String, cap: Int, url: String = "http://img/$id.png") =
        HBAdCreativeBean().apply {
            this.id = id
            modeSegment = HBAdCreativeBean.ModeSegment().apply { image = HBAdCreativeBean.Image().apply { this.url = url } }
            ext = HBAdCreativeBean.Ext().apply {
                capFrequency = cap
                displayPeriod = listOf(HBAdCreativeBean.DisplayPeriod().apply { this.start = start; this.end = end })
            }
        }

    @Test
    fun selectionByDisplayPeriodThenCapFrequency() {
        val past = creative("old", "2000-01-01 00:00:00", "2000-12-31 00:00:00", 5)
        val now = creative("now", "2000-01-01 00:00:00", "2999-01-01 00:00:00", 1)
        val errors = mutableListOf<Int>()
        var chosen: String? = null
        val sources = HBAdSourcesBean().apply { creative = listOf(past, now) }
        // The window of "old" has already ended while that of "now" runs far ahead, so selection
        // succeeds and the select callback sees "now".
        assertTrue(HBAdSplashManager.selectCreative(sources, { chosen = it.id }) { c, _ -> errors += c })
        assertEquals("now", chosen)
        // Records one show of "now"; with capFrequency 1 that uses up its cap, so the next
        // selection from the same sources fails.
        HBAdSplashManager.saveTip("now")
        assertFalse(HBAdSplashManager.selectCreative(sources, null) { c, _ -> errors += c })
        assertFalse(HBAdSplashManager.selectCreative(HBAdSourcesBean().apply { creative = listOf(past) }, null) { c, _ -> errors += c })
        assertEquals(listOf(4, 6), errors)
        // clear forgets the recorded shows of "now", so it can be chosen again even with both
        // callbacks passed as null.
        HBAdSplashManager.clear("now")
        assertTrue(HBAdSplashManager.selectCreative(sources, null, null))
    }
}
