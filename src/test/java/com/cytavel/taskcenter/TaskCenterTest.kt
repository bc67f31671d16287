/*
 * Exercises the task center's embedded card and its popup loader against a GatewayStandIn whose
 * state map serves a task per scene and counts task queries. Each test instance gets its own
 * GatewayStandIn and activity. setUp loads the ads gateway actions, initialises the style and
 * fetch managers and points the gateway URL property at the GatewayStandIn, and tearDown stops it.
 * Results arrive through listeners that append strings to events, which the tests poll for with
 * waitFor.
 */
package com.cytavel.taskcenter

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.magiccube.StyleManager
import com.cytavel.taskcenter.loader.container.listener.IOnContainerListener
import com.cytavel.taskcenter.loader.insert.InsertTaskLoaderImpl
import com.cytavel.taskcenter.loader.insert.listener.IInsertLoaderListener
import com.cytavel.taskcenter.loader.container.widget.TaskCenterView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskCenterTest {
    private val standIn = GatewayStandIn().start()
    private val events = ArrayList<String>()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun setUp() {
        AdsActions.load()
        val app = RuntimeEnvironment.getApplication()
        StyleManager.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
    }

    @After
    fun tearDown() = standIn.stop()

    /**
     * Replaces the whole tasks map, so only the given scene is served a task and every other scene
     * gets none.
     */
    private fun offerTask(scene: String, link: String) {
        standIn.state["tasks"] = mapOf(scene to mapOf("displayStyleLink" to link, "unionTaskGroup" to mapOf("title" to "t")))
    }

    /**
     * Polls for up to 5000 ms and idles the main looper each round so posted callbacks can run. On
     * timeout it returns without failing and leaves the next assertions to show what is missing.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private val cardListener = object : IOnContainerListener {
        override fun onSuccess() { events.add("success") }
        override fun onFailed(code: Int, message: String?) { events.add("failed $code") }
    }

    @Test
    fun taskCardBindsTheServedTaskAndHidesWhenItCannotShowOne() {
        // The served task's card is attached; its style cannot load here, so the card hides with -102.
        offerTask("home", "http://127.0.0.1:1/task.json")
        val card = TaskCenterView(activity)
        card.load(TaskParams.Builder().withSceneName("home").build(), cardListener)
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("failed -102"), events)
        assertEquals(View.GONE, card.visibility)
        assertEquals(1, card.childCount)

        events.clear()
        // Scene "mine" was not offered, so this card ends hidden with no child; the failure code
        // it reports is not checked.
        val empty = TaskCenterView(activity)
        empty.load(TaskParams.Builder().withSceneName("mine").build(), cardListener)
        waitFor { events.isNotEmpty() }
        assertEquals(View.GONE, empty.visibility)
        assertEquals(0, empty.childCount)
    }

    @Test
    fun popupTaskRefusesASecondStartWhileRequestingOrShowing() {
        offerTask("pay", "http://127.0.0.1:1/none.json")
        val listener = object : IInsertLoaderListener {
            override fun onLoadFailed(code: Int, message: String?) { events.add("failed $code") }
            override fun onLoadEnd() { events.add("end") }
            override fun onShow() { events.add("show") }
            override fun onDismiss() { events.add("dismiss") }
            override fun onReject() { events.add("reject") }
        }
        val loader = InsertTaskLoaderImpl(activity, TaskParams.Builder().withSceneName("pay").build(), listener)
        loader.start()
        loader.start() // -104: still requesting
        waitFor { "show" in events }
        loader.start() // -105: the dialog is showing
        // Idles again so any callback from the third start is delivered. The expected list of only
        // end and show then shows that both refused starts reached no listener method.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("end", "show"), events)
        // One query shows that the refused starts never reached the gateway.
        assertEquals(1, standIn.state["taskQueries"])
    }
}
