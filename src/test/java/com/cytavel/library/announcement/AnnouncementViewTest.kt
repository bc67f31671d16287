/*
 * Drives AnnouncementView against a GatewayStandIn that serves notices by scene key. init with
 * scene 3 and onPageIn make the view fetch "notices.3" and show the first notice's content. A
 * click then passes its skipUrl to the handler set on AnnouncementManager. An empty list on the
 * next onPageIn hides the bar. The view updates after an asynchronous fetch, so the test polls
 * visibility while idling the main looper, within a deadline.
 */
package com.cytavel.library.announcement

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnnouncementViewTest {
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    @Test
    fun announcementShowsTheSceneNoticeAndOpensItsLink() {
        EnginesActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        // Scene 3 reads the "notices.3" entry, here one notice with content and a skipUrl.
        standIn.state["notices.3"] = listOf(mapOf("id" to 7, "type" to 3, "content" to "Roads closed", "skipUrl" to "cytavel://notice/7"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val opened = ArrayList<String>()
        // Records each opened URL instead of navigating.
        AnnouncementManager.getInstance().setSkipUrlHandler { _, url -> opened.add(url) }
        val view = AnnouncementView(activity)
        // The bar starts hidden until a notice arrives.
        assertEquals(View.GONE, view.visibility)
        view.init(activity, 3, false)
        view.onPageIn()
        // Waits up to 5 seconds, idling the main looper every 20 ms so that posted UI updates run.
        val end = System.currentTimeMillis() + 5000
        while (view.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("Roads closed", view.findViewById<TextView>(R.id.tv_content).text.toString())
        view.performClick()
        assertEquals(listOf("cytavel://notice/7"), opened)
        // Without notices the bar hides again.
        standIn.state["notices.3"] = emptyList<Any>()
        // A second page entry fetches the notices again and sees the empty list.
        view.onPageIn()
        // The deadline runs 5 seconds past the first one, since end was fixed before the first
        // wait.
        while (view.visibility == View.VISIBLE && System.currentTimeMillis() < end + 5000) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(View.GONE, view.visibility)
    }
}
