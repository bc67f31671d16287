/*
 * Calls callNativeAction on the Lumos channel of the FlutterBoost engine that CytaVelApplication
 * sets up, and checks how the sparrow services answer. The cases are a network post through the
 * GatewayStandIn gateway, third-party auth on a plain activity, and a survey template that
 * compass/load fetches from a local HTTP server and compass/show opens in a dialog. The H5 host
 * property and the engine link are set up once per class; the gateway and its url property are set
 * and cleared per test.
 */
package com.cytavel.lumos

import android.app.Activity
import android.view.ViewGroup
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.waitUntil
import com.cytavel.lumos.core.LumosWrapper
import com.idlefish.flutterboost.FlutterBoost
import com.rentatix.sinan.view.pointsurvey.SNPointSurveyView
import com.sun.net.httpserver.HttpServer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.net.InetSocketAddress
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Dart's calls on the Lumos channel of the Flutter engine that the start sets up, answered by the sparrow services. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class LumosFromStartTest {
    companion object {
        /**
         * Body served for q1.json, which compass/load must return as this exact string.
         */
        private const val TEMPLATE = """{"templateType":"point_survey_template","score":5,"title":"How was it?","surveyGuid":"s1"}"""

        /** The H5 host, with the survey template under sinan/trip_done/q1.json. */
        private val h5 = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            // Matches the eventKey trip_done and quesId q1 that the survey test sets up.
            createContext("/h5/sinan/trip_done/q1.json") { exchange ->
                exchange.sendResponseHeaders(200, TEMPLATE.length.toLong())
                exchange.responseBody.use { it.write(TEMPLATE.toByteArray()) }
            }
            start()
        }

        @BeforeClass
        @JvmStatic
        fun configure() {
            // Lumos takes the first engine of a process: forget one that a start earlier in this JVM gave it.
            LumosWrapper.channelHolder = null
            // Port 0 picked a free port, read back here to point the H5 base at the server.
            System.setProperty("cytavel.gateway.h5", "http://localhost:${h5.address.port}/h5")
        }

        @AfterClass
        @JvmStatic
        fun done() {
            // Cleared after all tests so later classes in the same JVM do not see this host.
            System.clearProperty("cytavel.gateway.h5")
            h5.stop(0)
        }
    }

    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() {
        standIn.stop()
        System.clearProperty("cytavel.gateway.url")
        // Cleared so a later test does not reuse this start's engine link.
        LumosWrapper.channelHolder = null
    }

    /**
     * Dart's callNativeAction on the engine of the start, called again (the start's tasks run in the background)
     * until its answer is [done]; that answer.
     */
    private fun lumos(action: String, params: Map<String, Any?>, done: (Map<*, *>) -> Boolean = { it["success"] == true }): Map<*, *> {
        // answer keeps the last success; pending is true while a call is out, so a slow answer is
        // not overlapped by another call.
        var answer: Any? = null
        var pending = false
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result; pending = false }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { pending = false }
            override fun notImplemented() { pending = false }
        }
        waitUntil {
            // Only one call is out at a time; an error or notImplemented clears pending so the
            // next poll asks again.
            if (!pending) {
                pending = true
                FlutterBoost.instance().engine!!.dartExecutor.callFromDart("cytavel_channel_lumos",
                    MethodCall("callNativeAction", mapOf("action" to action, "params" to params)), result)
            }
            (answer as? Map<*, *>)?.let(done) == true
        }
        return answer as Map<*, *>
    }

    private fun data(answer: Map<*, *>) = answer["data"] as? Map<*, *>

    @Test
    fun dartPostsThroughTheSparrowNetworkService() {
        // The handler echoes the request's name, so getting "x" back proves the post reached the
        // gateway with its params.
        GatewayStandIn.register("lumos.test.echo") { request, _ -> mapOf("name" to request["name"]) }
        System.setProperty("cytavel.gateway.url", standIn.url)
        val answer = lumos("network/post", mapOf("url" to standIn.url, "params" to mapOf("action" to "lumos.test.echo", "name" to "x")))
        // The service wraps the gateway reply: the answer's data holds a data map with the echoed
        // name.
        assertEquals(mapOf("name" to "x"), data(answer)?.get("data"))
    }

    @Test
    fun alipayAuthOnTheScreenAnswersNotGranted() {
        Robolectric.buildActivity(Activity::class.java).setup()
        // Type 0 answers code 6001 and the unknown type 9 answers -1001; each call waits until its
        // own code or data appears.
        assertEquals(6001, data(lumos("third_auth/auth", mapOf("type" to 0)) { data(it)?.get("code") == 6001 })?.get("code"))
        assertEquals(-1001, data(lumos("third_auth/auth", mapOf("type" to 9)) { data(it) != null })?.get("code"))
    }

    @Test
    fun aServedSurveyTemplateLoadsAndOpensItsView() {
        EnginesActions.load()
        System.setProperty("cytavel.gateway.url", standIn.url)
        // The gateway's compass.trip_done answer names quesId q1, which leads compass/load to the
        // template on the H5 server.
        standIn.state["compass.trip_done"] = mapOf("upinfo" to true, "quesId" to "q1")
        Robolectric.buildActivity(Activity::class.java).setup()
        // Skips answers whose data is still empty, waiting for the template text.
        val loaded = lumos("compass/load", mapOf("business" to "platform", "eventKey" to "trip_done")) { it["success"] == true && it["data"] != "" }
        assertEquals(TEMPLATE, loaded["data"])
        lumos("compass/show", mapOf("compassData" to loaded["data"]))
        // compass/show puts an SNPointSurveyView as the content of a shown dialog.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is SNPointSurveyView)
    }
}
