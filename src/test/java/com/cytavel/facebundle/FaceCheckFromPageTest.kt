package com.cytavel.facebundle

import android.Manifest
import android.os.Bundle
import android.view.View
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.nebulacore.ui.H5Activity
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.backend.FaceAuthActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.waitUntil
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.facebundle.custom.FaceAuthAct
import com.cytavel.majia.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A page of the H5 container, opened after the app's start, asks for the face check through its "security" JSAPI. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class FaceCheckFromPageTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        System.clearProperty("cytavel.gateway.url")
        standIn.stop()
    }

    @Test
    fun thePageAgreesToTheFaceDataAgreementFirstThenGetsTheChecksAnswer() {
        FaceAuthActions.load()
        System.setProperty("cytavel.gateway.url", standIn.url)
        // home_isHasShowPermission is written as true before the portal is built, so the portal
        // reads it on its first start.
        app.getSharedPreferences("sp_hello_bike_app", 0).edit().putBoolean("home_isHasShowPermission", true).commit()
        val portal = Robolectric.buildActivity(PortalActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finish_tv).performClick()
        waitUntil { BiFrostServiceManager.getBiFrostService().takeInitStatus() }
        // Opens pages/face of the H5 app with the given id, and the started intent is replayed
        // into an H5Activity.
        BiFrostServiceManager.getBiFrostService().startHelloH5App(portal, "2021000000000001", Bundle().apply { putString("page", "pages/face") }, null, null)
        val page = Robolectric.buildActivity(H5Activity::class.java, shadowOf(portal).nextStartedActivity).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Camera permission and a zeroed lastAuthTime are set just before the page's call.
        FaceAuth::class.java.getDeclaredField("lastAuthTime").apply { isAccessible = true }.setLong(FaceAuth, 0L)

        // The JsApi object is taken from the WebView's registered JavaScript interface and called
        // as the page's script would call it, with callback id cb1.
        val jsApi = shadowOf(page.page.webView).getJavascriptInterface(H5Page.JSAPI) as H5Page.JsApi
        jsApi.call("security", """{"method":"openFace","transactionId":"tx1","provider":"VOLC_ENGINE"}""", "cb1")
        waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        val agreement = Robolectric.buildActivity(FaceAuthAct::class.java, shadowOf(page).nextStartedActivity).setup().get()
        agreement.findViewById<View>(R.id.iv_choose).performClick()
        agreement.findViewById<View>(R.id.tv_begin_verify).performClick()

        // Agreed, the Volcengine check gets its keys; the check itself is not available here, and the page hears so.
        waitUntil { shadowOf(page.page.webView).lastEvaluatedJavascript?.contains("\"cb1\"") == true }
        // The answer is the JSON that follows the callback id argument in the last evaluated
        // script, with the closing parenthesis removed. This parsing depends on that exact call
        // format.
        val answer = JSONObject(shadowOf(page.page.webView).lastEvaluatedJavascript.substringAfter("\"cb1\", ").removeSuffix(")"))
        assertEquals("-1", answer.getString("code"))
        assertEquals("1", standIn.state["faceAgreementSigned"])
        assertEquals("VOLC_ENGINE", ((standIn.state["faceTransactions"] as Map<*, *>)["tx1"] as Map<*, *>)["provider"])
    }
}
