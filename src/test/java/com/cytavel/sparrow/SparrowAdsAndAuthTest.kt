package com.cytavel.sparrow

import android.app.Activity
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SparrowAdsAndAuthTest {
    private fun perform(action: String, params: Map<String, Any?>, activity: Activity? = null): Map<*, *> {
        var answer: Any? = null
        FlutterMethodChannelHandler.performAction(RuntimeEnvironment.getApplication(), activity, action, params) { answer = it }
        return answer as Map<*, *>
    }

    @Test
    fun magicCubeEvaluatesCardExpressionsByTheirPrefixAndRejectsAReportWithoutCid() {
        val js = perform("magicCube/callJSExpression", mapOf("jsMap" to mapOf("\$fi{a}" to "1+2", "\$fb{b}" to "2>1", "x" to "1")))
        assertEquals(0, js["code"])
        val data = js["data"] as Map<*, *>
        assertEquals(0, data["state"])
        assertEquals(mapOf("\$fi{a}" to 3, "\$fb{b}" to true), data["jsMap"])

        val report = perform("magicCube/trackActionReport", mapOf("eid" to "e"))
        assertEquals(400, report["code"])
    }

    @Test
    fun alipayAuthWithoutTheSdkSetUpAnswersNotInitialisedAndWithoutAScreenUnknown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(-1002, perform("third_auth/auth", mapOf("type" to 0), activity)["code"])
        assertEquals(-1001, perform("third_auth/auth", mapOf("type" to 0))["code"])
    }
}
