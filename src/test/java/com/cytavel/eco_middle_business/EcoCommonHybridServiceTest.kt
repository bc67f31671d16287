/*
 * Checks the native side of the hybrid bridge for the business/eco_common service's
 * phActionCallback. A JSON call is fed to HybridControl in the form a page would send it, and the
 * hosting activity's finish state, result code, result extra and latest toast are inspected.
 */
package com.cytavel.eco_middle_business

import android.app.Activity
import android.webkit.WebView
import com.carkey.hybrid.control.HybridControl
import com.carkey.hybrid.host.HybridActivityHost
import com.cytavel.eco_middle_business.service.EcoCommonHybridService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EcoCommonHybridServiceTest {

    /**
     * Builds a fresh set-up activity with its own HybridControl for each call, so the two cases
     * never share a result. callNative must report the call handled, and idling the main looper
     * lets posted work run before the caller asserts.
     */
    private fun pageCalls(model: String): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val control = HybridControl(activity, HybridActivityHost(activity), WebView(activity), null)
        assertTrue(control.callNative(JSONObject().put("service", "business/eco_common").put("method", "phActionCallback")
            .put("model", model).put("callbackId", "c").toString()))
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun actionCallbackHandsTheModelBackAsTheResultButATaxiHealthRefusalOnlyToasts() {
        val model = "{\"data\":{\"taxiBusinessType\":1,\"success\":1}}"
        val done = pageCalls(model)
        assertTrue(done.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(done).resultCode)
        assertEquals(model, shadowOf(done).resultIntent.getStringExtra(EcoCommonHybridService.MODEL_KEY))

        // Same call with taxiBusinessType 3 and success 0. The page still finishes, but with
        // RESULT_CANCELED, and the model's message is shown as a toast instead of being returned.
        val refused = pageCalls("{\"data\":{\"taxiBusinessType\":3,\"success\":0,\"message\":\"declare first\"}}")
        assertTrue(refused.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).resultCode)
        assertEquals("declare first", ShadowToast.getTextOfLatestToast())
    }
}
