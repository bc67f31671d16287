/*
 * Checks that HybridControl routes a page's native calls to the bridge for the named service. Each
 * call is JSON with service, method, model and callbackId. callNative returns whether a bridge
 * handled the call. A business call reaches the IDriverAuthBusinessService implementation, while
 * the cashier bridge answers through the WebView.
 */
package com.carkey.hybrid

import android.app.Activity
import android.webkit.WebView
import com.carkey.hybrid.control.HybridControl
import com.carkey.hybrid.host.HybridActivityHost
import com.cytavel.driverauth.RecordingBusiness
import com.cytavel.routerprotocol.service.driverauth.IDriverAuthBusinessService
import com.sankuai.waimai.router.service.ServiceLoader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HybridControlTest {

    /**
     * The main looper is idled after each call so work posted by the bridge runs before the
     * assertions.
     */
    private fun call(control: HybridControl, service: String, method: String, callbackId: String) =
        control.callNative(JSONObject().put("service", service).put("method", method).put("model", "{}")
            .put("callbackId", callbackId).toString()).also { ShadowLooper.idleMainLooper() }

    @Test
    fun pageCallsReachTheNamedBridges() {
        ServiceLoader.load(IDriverAuthBusinessService::class.java)
        // RecordingBusiness is registered as the implementation for that key, so its static calls
        // list records what the bridge invokes.
        ServiceLoader.put(IDriverAuthBusinessService::class.java, "com.alnovel.business.router.DriverAuthBusinessServiceImpl", RecordingBusiness::class.java, true)
        // calls is static and outlives a test, so it is emptied first.
        RecordingBusiness.calls.clear()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        val control = HybridControl(activity, HybridActivityHost(activity), webView, null)

        assertTrue(call(control, "business/hitch", "closeWebView", "a"))
        // single() also checks that exactly one call was made; closeWebView on this service leads
        // to submitDriverInfo.
        assertEquals("submitDriverInfo", RecordingBusiness.calls.single().first)

        // The cashier bridge answers the page itself.
        assertTrue(call(control, "allpay", "payGetDeviceClientIP", "ip"))
        // The JavaScript sent back to the page names the callback id ip.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"ip\""))

        assertFalse(call(control, "allpay", "noSuchMethod", "x"))
        // An unknown method or an unknown service returns false.
        assertFalse(call(control, "nobody", "closeWebView", "x"))
    }
}
