/*
 * Calls FlutterMethodChannelHandler.performAction for mobileAds and magicCube actions and inspects
 * the map each one answers with. The perform helper waits up to five seconds for the callback,
 * idling the main looper.
 */
package com.cytavel.sparrow

import android.app.Activity
import android.os.Looper
import com.cytavel.ads.config.HBAdsConfig
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SparrowAdsAndAuthTest {
    private fun perform(action: String, params: Map<String, Any?>, activity: Activity? = null): Map<*, *> {
        var answer: Any? = null
        FlutterMethodChannelHandler.performAction(RuntimeEnvironment.getApplication(), activity, action, params) { answer = it }
        val end = System.currentTimeMillis() + 5000
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // With no answer, answer is still null, so this cast fails instead of returning an empty
        // result.
        return answer as Map<*, *>
    }

    @Test
    fun mobileAdsFetchAnswersTheSlotsCreativesAndAReportWithoutCreativeFails() {
        // The GatewayStandIn is local to this test and stopped in finally even when an assertion
        // fails; the magicCube test needs no gateway.
        val standIn = GatewayStandIn().start()
        try {
            AdsActions.load()
            val app = RuntimeEnvironment.getApplication()
            System.setProperty("cytavel.gateway.url", standIn.url)
            FetchManager.getInstance().init(app)
            // Ads are configured with FetchManager's "platform" Retrofit, after the gateway
            // property is set and FetchManager is initialised.
            AdsUtil.init(app, HBAdsConfig(FetchManager.getInstance().getRetrofit("platform")))
            // Ads keyed by unit id: "u9" has one creative "c1", and every other unit has none.
            standIn.state["ads"] = mapOf("u9" to listOf(mapOf("id" to "c1", "advertiser" to "hello")))
            val fetched = perform("mobileAds/fetchAd", mapOf("adUnitId" to "u9"))
            assertEquals(0, fetched["code"])
            assertEquals(listOf("c1"), (fetched["data"] as HBAdSourcesBean).creative?.map { it.id })
            // A unit with no creatives answers code 1, and so does a click report sent with no
            // parameters.
            assertEquals(1, perform("mobileAds/fetchAd", mapOf("adUnitId" to "none"))["code"])
            assertEquals(1, perform("mobileAds/clickReport", emptyMap())["code"])
        } finally {
            standIn.stop()
        }
    }

    @Test
    fun magicCubeEvaluatesCardExpressionsByTheirPrefixAndRejectsAReportWithoutCid() {
        // "$" is escaped because Kotlin strings template on it. A "$fi" key evaluates to an
        // integer and a "$fb" key to a boolean; the unprefixed "x" is absent from the answer.
        val js = perform("magicCube/callJSExpression", mapOf("jsMap" to mapOf("\$fi{a}" to "1+2", "\$fb{b}" to "2>1", "x" to "1")))
        assertEquals(0, js["code"])
        val data = js["data"] as Map<*, *>
        assertEquals(0, data["state"])
        assertEquals(mapOf("\$fi{a}" to 3, "\$fb{b}" to true), data["jsMap"])

        val report = perform("magicCube/trackActionReport", mapOf("eid" to "e"))
        // A report without a cid is rejected with 400.
        assertEquals(400, report["code"])
    }
}
