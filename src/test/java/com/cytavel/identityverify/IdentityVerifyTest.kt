/*
 * Walks the identity verification flow in Robolectric. IdentityVerify.start launches
 * IdentityVerifyActivity, whose WebFragment exposes a HybridControl to JavaScript as
 * "AppFunctions". The test calls that bridge the way the page would and reads the reply from the
 * last evaluated script. It then sends an auth result that finishes the activity and checks what
 * the listener received. ShadowLooper.idleMainLooper runs the posted main-thread work after each
 * bridge call.
 */
package com.cytavel.identityverify

import androidx.fragment.app.FragmentActivity
import com.carkey.hybrid.control.HybridControl
import com.cytavel.bundlelibrary.web.WebFragment
import com.cytavel.dbbundle.DBHelper
import com.cytavel.identityverify.activity.IdentityVerifyActivity
import com.cytavel.majia.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IdentityVerifyTest {
    /** The identity page reads the device and order through "identityVerify"; its auth result reaches the caller when the page closes. */
    @Test
    fun pageGetsDeviceInfoAndHandsBackItsResult() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The database helper is set up on the host application before the flow starts.
        DBHelper.init(host.application)
        var token: String? = null
        IdentityVerify.start(host, "http://localhost/identity", "order-1", "13800000000", object : IdentityVerifyListener {
            override fun onSuccess(authToken: String?) { token = "ok:$authToken" }
            override fun onFail(authToken: String?) { token = "fail:$authToken" }
        })
        // Builds the screen from the intent that start recorded on the host.
        val controller = Robolectric.buildActivity(IdentityVerifyActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val web = (controller.get().supportFragmentManager.findFragmentById(R.id.web_container) as WebFragment).webView
        val bridge = shadowOf(web).getJavascriptInterface("AppFunctions") as HybridControl

        // A bridge call names a service and a method, and callbackId "c1" tags the reply script.
        bridge.callNative(JSONObject().put("service", "identityVerify").put("method", "getDeviceInfo").put("callbackId", "c1").toString())
        ShadowLooper.idleMainLooper()
        val script = shadowOf(web).lastEvaluatedJavascript
        // The reply carries the callback id together with the order id and phone number passed to
        // start.
        assertTrue(script, script.contains("\"c1\"") && script.contains("order-1") && script.contains("13800000000"))

        bridge.callNative(JSONObject().put("service", "identityVerify").put("method", "sendAuthResult")
            .put("model", """{"authResult":"SUCCESS","authToken":"t2"}""").toString())
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().isFinishing)
        // The listener is checked only after the activity has run on to destroy, and receives
        // "ok:" plus the token "t2".
        controller.pause().stop().destroy()
        assertEquals("ok:t2", token)
    }
}
