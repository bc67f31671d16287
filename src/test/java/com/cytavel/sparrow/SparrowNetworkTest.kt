/*
 * Sends network actions through FlutterMethodChannelHandler to the GatewayStandIn and checks the
 * code and data of the answer map. Each test waits for exactly one answer, and tearDown stops the
 * GatewayStandIn.
 */
package com.cytavel.sparrow

import android.os.Looper
import com.cytavel.backend.GatewayStandIn
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SparrowNetworkTest {
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    /** Runs a sparrow action the way a page does and waits for its one answer. */
    private fun perform(action: String, params: Map<String, Any?>): Map<*, *> {
        // The answer is taken from a blocking queue. Each round idles the main looper and then
        // waits up to 50 ms, for up to 100 rounds, about five seconds, before failing with the
        // action's name.
        val answers = LinkedBlockingQueue<Any>()
        FlutterMethodChannelHandler.performAction(RuntimeEnvironment.getApplication(), null, action, params,
            ServiceEntity.Callback { answers.put(it) })
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            answers.poll(50, TimeUnit.MILLISECONDS)?.let { return it as Map<*, *> }
        }
        throw AssertionError("no answer to $action")
    }

    @Test
    fun aPagePostsThroughTheNetworkServiceAndGetsTheGatewaysCodeMsgAndData() {
        // Registers a gateway action that echoes the request's "name" field; the "action" entry
        // inside params selects it.
        GatewayStandIn.register("sparrow.test.echo") { request, _ -> mapOf("name" to request["name"]) }
        val ok = perform("network/post", mapOf("url" to standIn.url, "params" to mapOf("action" to "sparrow.test.echo", "name" to "x")))
        assertEquals(0, ok["code"])
        assertEquals(mapOf("name" to "x"), ok["data"])

        // Here "action" sits beside "url", not inside params, and names an action with no handler.
        // Only a non-zero code and missing data are asserted.
        val failed = perform("network/post", mapOf("url" to standIn.url, "action" to "sparrow.test.none"))
        assertEquals(null, failed["data"])
        assertEquals(true, failed["code"] != 0)
    }

    @Test
    fun anUploadWithoutAnActionIsAParameterErrorAndAnUnreachableHostIs404() {
        // No action is given, so the upload answers with the parameter-error code 1001.
        val upload = perform("network/uploadImage", mapOf("url" to standIn.url, "imageInfo" to "/no/such.png"))
        assertEquals(1001, upload["code"])
        // Stopping the GatewayStandIn first leaves its URL unreachable, and the get then answers
        // 404.
        standIn.stop()
        assertEquals(404, perform("network/get", mapOf("url" to standIn.url, "params" to mapOf("q" to 1)))["code"])
    }
}
