/*
 * Checks two platform pieces. HomepageMessageQueue runs one request at a time in priority order.
 * The loading dialog and the app guide pager are checked separately. Req adds its key to ran when
 * the queue runs it, so ran shows both the run order and how often each key ran.
 */
package com.cytavel.platform

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cytavel.atlas.business.splash.view.AppGuidePagerView
import com.cytavel.atlas.business.splash.view.GuideIndicator
import com.cytavel.bundlelibrary.util.LoadingUtil
import com.cytavel.majia.R
import com.cytavel.routerprotocol.service.homepage.HomepageMessageQueue
import com.cytavel.routerprotocol.service.homepage.HomepageMessageRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlatformLeftoversTest {
    private val ran = ArrayList<String>()

    /**
     * priority is set in init, so it is in place before the request is added to the queue.
     */
    private inner class Req(private val key: String, p: Int) : HomepageMessageRequest() {
        init { priority = p }
        override fun getKey() = key
        override fun run() { ran.add(key) }
        override fun cancel() {}
    }

    @Test
    fun homeMessagesRunOneAtATimeByPriorityAndAKeyWaitsOnce() {
        val queue = HomepageMessageQueue()
        val first = Req("a", 5)
        queue.add(first)
        // While a is running these only wait; two of them share key b, yet only one b runs later.
        queue.add(Req("c", 9)); queue.add(Req("b", 1)); queue.add(Req("b", 0))
        assertEquals(listOf("a"), ran)
        // Releasing the running request starts the next one. b runs before c, so the lower
        // priority value goes first here.
        first.releaseQueue()
        assertEquals(listOf("a", "b"), ran)
        // queue.current is the request now running, here the b that was kept.
        queue.current!!.releaseQueue()
        assertEquals(listOf("a", "b", "c"), ran)
    }

    @Test
    fun loadingShowsOneDialogWhoseMessageChangesAndTheGuideHidesSkipOnTheLastPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loading = LoadingUtil(activity)
        loading.showLoading("one")
        val dialog = ShadowDialog.getLatestDialog()
        // A second showLoading is expected to reuse the open dialog and only change its message,
        // so the latest dialog is still the same one.
        loading.showLoading("two")
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        assertTrue(dialog.isShowing)
        loading.dismissLoading()
        assertTrue(!dialog.isShowing)

        val guide = AppGuidePagerView(activity)
        activity.setContentView(guide)
        // Two guide pages give two indicator children; moving the pager to the last page, index 1,
        // hides the skip text.
        guide.setGuidViews(listOf(View(activity), View(activity)))
        assertEquals(2, guide.findViewById<GuideIndicator>(R.id.indicator).childCount)
        guide.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        assertEquals(View.GONE, guide.findViewById<TextView>(R.id.tv_skip).visibility)
    }
}
