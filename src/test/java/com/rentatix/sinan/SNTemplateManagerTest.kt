/*
 * Tests how SNTemplateManager prepares survey templates. For an event key the gateway state
 * "compass.<key>" says whether to show it (upinfo) and which quesId to use; the test data places
 * the matching template at "/t/<key>/<quesId>.json" on a small HttpServer. The manager reports
 * either an attached TemplateView or an Int error code through the lifecycle listener, and
 * prepare() collects that one result. The tests cover a point survey shown and submitted, the
 * error codes, and the check that holds back events.
 */
package com.rentatix.sinan

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.rentatix.sinan.engine.Config
import com.rentatix.sinan.engine.SNLinkStarter
import com.rentatix.sinan.engine.SNTemplateLifeCycleListener
import com.rentatix.sinan.engine.SNTemplateManager
import com.rentatix.sinan.engine.TemplatePrepareResult
import com.rentatix.sinan.engine.TemplateView
import com.rentatix.sinan.view.pointsurvey.SNPointSurveyView
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SNTemplateManagerTest {
    private val standIn = GatewayStandIn().start()
    private val templates = HashMap<String, String>()
    /**
     * Port 0 lets the OS pick a free port, which setUp reads back for the template base URL.
     * Unknown paths get 404, and -1 tells the server there is no body.
     */
    private val templateServer = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
            val body = templates[exchange.requestURI.path]?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Filled only by the listener: an Int error code from onPrepareFailed or the TemplateView from
     * onTemplateViewAttached.
     */
    private val results = ArrayList<Any>()
    private val listener = object : SNTemplateLifeCycleListener() {
        override fun onPrepareFailed(result: TemplatePrepareResult) {
            results.add(result.errorCode)
        }

        override fun onTemplateViewAttached(templateView: TemplateView) {
            results.add(templateView)
        }
    }

    @Before
    fun setUp() {
        EnginesActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        // FetchManager is initialised and the gateway URL is set before the platform Retrofit is
        // taken for Config.
        System.setProperty("cytavel.gateway.url", standIn.url)
        val starter = object : SNLinkStarter {
            override fun openUrl(context: Context, url: String) {}
        }
        // Config combines the platform Retrofit for gateway calls, a plain OkHttpClient, the
        // template base URL and a starter whose openUrl does nothing.
        SNTemplateManager.init(Config(FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType), OkHttpClient(),
            "http://localhost:${templateServer.address.port}/t/", starter))
    }

    @After
    fun tearDown() {
        standIn.stop()
        templateServer.stop(0)
    }

    private fun prepare(eventKey: String): Any {
        results.clear()
        SNTemplateManager.instance.prepareTemplate(activity, "platform", eventKey, listener)
        // Results can arrive from other threads, so the loop alternates idling the main looper
        // with short sleeps for up to five seconds; single() fails the test if no result, or more
        // than one, arrived.
        val end = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return results.single()
    }

    @Test
    fun preparedPointSurveyIsShownAndSubmitted() {
        standIn.state["compass.ride_end"] = mapOf("upinfo" to true, "quesId" to "q1")
        templates["/t/ride_end/q1.json"] = """{"templateType":"point_survey_template","score":5,"title":"How was it?","surveyGuid":"s1","templateKey":"k1"}"""
        // The cast fails the test unless the point_survey_template type produced an
        // SNPointSurveyView with the template's score of 5 parsed.
        val view = prepare("ride_end") as SNPointSurveyView
        assertEquals(5, view.snPointSurveyBean!!.score)
        view.show()
        SNTemplateManager.instance.submitSurvey(hashMapOf("surveyGuid" to "s1", "score" to "4"))
        val end = System.currentTimeMillis() + 5000
        // Submission completes asynchronously, so the gateway state is polled for up to five
        // seconds until the survey appears.
        while (standIn.state["compassSurveys"] == null && System.currentTimeMillis() < end) Thread.sleep(20)
        val sent = (standIn.state["compassSurveys"] as List<*>).single() as Map<*, *>
        assertEquals("s1", sent["surveyGuid"])
        // The score was sent as the string "4" and must be stored by the gateway as the number 4.
        assertEquals(4, sent["score"])
    }

    @Test
    fun failuresCarryTheirCodes() {
        // Anti-fatigue: the gateway says no (-2), and the event is then held back without asking again.
        assertEquals(-2, prepare("tired"))
        // The second refusal matches the first, but compassChecks stays at 1, so it came from the
        // manager's own record and not from a new gateway call.
        assertEquals(-2, prepare("tired"))
        assertEquals(1, standIn.state["compassChecks"])
        // A template type the engine does not know (-4), a template that is not JSON or none (-3), no server (-100).
        standIn.state["compass.odd"] = mapOf("upinfo" to true, "quesId" to "q")
        templates["/t/odd/q.json"] = """{"templateType":"video_template"}"""
        assertEquals(-4, prepare("odd"))
        templates["/t/odd/q.json"] = "not json"
        assertEquals(-3, prepare("odd"))
        templates.clear()
        // With no template the server returns 404, which also yields -3.
        assertEquals(-3, prepare("odd"))
        // With the check turned off a held-back event is prepared anyway.
        SNTemplateManager.instance.checkEnabled = false
        standIn.state["compass.held"] = mapOf("upinfo" to false, "quesId" to "q2")
        templates["/t/held/q2.json"] = """{"templateType":"nps_link_template","title":"t","linkUrl":"u"}"""
        // checkEnabled = false ignores upinfo false, so the held event is prepared anyway.
        assertTrue(prepare("held") is TemplateView)
        templateServer.stop(0)
        // With the template server stopped the fetch cannot connect, which yields -100.
        assertEquals(-100, prepare("held"))
    }

    @Test
    fun eventHeldBackLocallyIsPreparedWithTheCheckOff() {
        standIn.state["compass.held"] = mapOf("upinfo" to false, "quesId" to "q2")
        templates["/t/held/q2.json"] = """{"templateType":"nps_link_template","title":"t","linkUrl":"u"}"""
        // With the check on, upinfo false is refused with -2 even though a valid template exists.
        assertEquals(-2, prepare("held"))
        SNTemplateManager.instance.checkEnabled = false
        assertTrue(prepare("held") is TemplateView)
    }
}
