package com.alnovel.business.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.alnovel.business.driverauth.OcrActivity
import com.carkey.hybrid.control.HybridControl
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.waitUntil
import com.cytavel.facebundle.FaceAuth
import com.cytavel.facebundle.custom.HelloFaceVerifyAct
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The driver-auth tab of the tab page, from the program's start: its page's bridge calls and their answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class DriverAuthTabTest {

    private val standIn = GatewayStandIn().start()
    private lateinit var portal: PortalActivity
    private lateinit var page: WebView

    @After
    fun tearDown() {
        System.clearProperty("cytavel.gateway.url")
        standIn.stop()
    }

    private fun webViewIn(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webViewIn(group.getChildAt(it)) } }

    /**
     * The start of a user who agreed to the privacy terms before (as AppStartTest's, after the agreement), until the tab
     * page shows the driver-auth page.
     */
    private fun openTheAuthTab() {
        System.setProperty("cytavel.gateway.url", standIn.url)
        val app = RuntimeEnvironment.getApplication()
        PrivacyUtils.agreePrivacy(app)
        app.getSharedPreferences("sp_hello_bike_app", 0).edit().putBoolean("home_isHasShowPermission", true).commit()
        portal = Robolectric.buildActivity(PortalActivity::class.java).setup().get()
        waitUntil { webViewIn(portal.window.decorView) != null }
        page = webViewIn(portal.window.decorView)!!
        shadowOf(portal).clearNextStartedActivities()
    }

    /** The page's call through its "AppFunctions" bridge, as its script makes it. */
    private fun call(method: String, model: String, callbackId: String) {
        val bridge = shadowOf(page).getJavascriptInterface("AppFunctions") as HybridControl
        bridge.callNative(JSONObject().put("service", "business/hitch").put("method", method).put("model", model)
            .put("callbackId", callbackId).toString())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The page's last answer for [callbackId] ({code, msg, data}), or null. */
    private fun answer(callbackId: String): JSONObject? = shadowOf(page).lastEvaluatedJavascript
        ?.takeIf { it.contains("hybridCallback(\"$callbackId\", ") }
        ?.let { JSONObject(it.substringAfter("hybridCallback(\"$callbackId\", ").removeSuffix(")")) }

    /** The page's liveness runs the program's face check (the in-house video check) and gets its verdict. */
    @Test
    fun faceLivenessAnswersWhatTheFaceCheckAnswers() {
        openTheAuthTab()
        FaceAuth::class.java.getDeclaredField("lastAuthTime").apply { isAccessible = true }.setLong(FaceAuth, 0L)
        call("openFaceLiveness2", """{"transactionId":"t1","provider":"HELLO_BIO_AUTH","requestData":{"commonInitData":
            {"authAgreementResponse":{"status":0}},"helloBioRequestData":{"rsaPublicKey":"k","faceVerifyType":0}}}""", "face")
        shadowOf(Looper.getMainLooper()).idle()
        val check = shadowOf(portal).nextStartedActivityForResult
        assertEquals(HelloFaceVerifyAct::class.java.name, check.intent.component!!.className)
        assertNull(answer("face"))

        // The check is left unfinished: the page hears that it did not pass.
        shadowOf(portal).receiveResult(check.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        val verdict = JSONObject(answer("face")!!.getString("data"))
        assertEquals(0, verdict.getInt("code"))
        assertEquals("use cancel", verdict.getString("error"))
    }

    /** The OCR screen the page opens answers the page that asked, through the tab page's result. */
    @Test
    fun ocrResultReachesThePage() {
        openTheAuthTab()
        call("getDriverLicenseOcrInfo", """{"uploadType":3}""", "ocr")
        val ocr = shadowOf(portal).nextStartedActivityForResult
        assertEquals(OcrActivity::class.java.name, ocr.intent.component!!.className)
        shadowOf(portal).receiveResult(ocr.intent, Activity.RESULT_OK,
            Intent().putExtra("key_callback_id", "ocr").putExtra("key_scan_code_result", """{"validateResult":1}"""))
        assertEquals("""{"validateResult":1}""", answer("ocr")!!.getString("data"))
    }

    /** The page's camera call hands the camera a file of the app's provider; the photo written there reaches the page. */
    @Test
    fun cameraPhotoGoesThroughTheProviderToThePage() {
        openTheAuthTab()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        call("driverAuthCameraCapture", "{}", "cam")
        val camera = shadowOf(portal).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.cytavel.majia.provider", output.authority)
        // The camera app writes its photo to the file the uri names (the provider's "files" root: the app's files folder).
        assertEquals("files", output.pathSegments[0])
        java.io.File(portal.filesDir, output.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(portal).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        waitUntil { answer("cam") != null }
        assertEquals(0, answer("cam")!!.getInt("code"))
    }
}
