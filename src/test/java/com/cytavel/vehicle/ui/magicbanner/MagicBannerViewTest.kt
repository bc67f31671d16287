/*
 * Drives a MagicBannerView through a load whose cards cannot render, then through slide handling
 * by hand. Two cards with a null and an empty value go to loadBanner, and the load callbacks
 * arrive on the main looper. The events list shows that the empty-load outcome comes before the
 * banner hides. Plain views are then put into the flipper directly and removed one at a time, so
 * the test can see flipping stop at one slide and the banner hide when no slide is left.
 */
package com.cytavel.vehicle.ui.magicbanner

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ViewFlipper
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.magicbanner.model.MagicBannerInfo
import com.cytavel.vehicle.ui.magicbanner.model.MagicViewInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The card renderer (Yoga) is native and does not run here: loads fail, the slides are plain views. */
@RunWith(RobolectricTestRunner::class)
class MagicBannerViewTest {

    @Test
    fun noLoadedCardHidesTheBannerAndSlidesStopAndHideAsCardsGo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = MagicBannerView(activity)
        activity.setContentView(banner)
        val events = ArrayList<String>()
        banner.setOnBannerVisibilityStateListener { events.add("visibility $it") }
        banner.loadBanner(MagicBannerInfo(listOf(MagicViewInfo(null), MagicViewInfo("")), autoStart = true), null,
            object : OnBannerLoadStateListener {
                override fun onLoadSuccess() { events.add("all") }
                override fun onLoadEmpty() { events.add("none") }
                override fun onLoadFailed(loaded: List<MagicViewInfo>, failed: List<MagicViewInfo>) { events.add("some") }
            })
        // Running the main looper delivers the load outcome that was posted to it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("none", "visibility ${View.GONE}"), events)
        assertEquals(View.GONE, banner.visibility)

        val flipper = banner.findViewById<ViewFlipper>(R.id.flipper)
        // The views go straight into the flipper and skip loading, so the removals have three
        // slides to work on.
        repeat(3) { flipper.addView(View(activity)) }
        banner.visibility = View.VISIBLE
        banner.setInterval(2000)
        banner.setDirection(3)
        banner.start()
        assertTrue(banner.isFlipping())
        flipper.showNext()
        assertEquals(1, banner.getCurrentViewPosition())
        banner.removeCurrentView()
        assertTrue(banner.isFlipping())
        // Index 5 is past the two slides that remain, and nothing is removed. The next step, which
        // removes index 0, is what leaves one slide.
        banner.removeAt(5)
        banner.removeAt(0)
        // One card left: nothing to slide to.
        assertFalse(banner.isFlipping())
        banner.removeCurrentView()
        assertEquals(View.GONE, banner.visibility)
    }
}
