/*
 * Checks the hybrid bridge between a web page and the host's driver-auth business. bridge()
 * registers RecordingBusiness with the router under the app's implementation key, so every method
 * the bridge forwards lands in RecordingBusiness.calls. It then binds the bridge to a live
 * activity and to an IWebView that records each script sent back to the page. One test reads the
 * forwarded method names and call contexts, and the other feeds activity results and reads the
 * scripts produced.
 */
package com.cytavel.driverauth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.carkey.hybrid.IWebView
import com.carkey.hybrid.JsCallProto
import com.cytavel.driverauthmethod.hybrid.HybridDriverAuthService
import com.cytavel.routerprotocol.service.driverauth.IDriverAuthBusinessService
import com.cytavel.routerprotocol.service.driverauth.model.ServiceCallContext
import com.cytavel.routerprotocol.service.driverauth.services.IDriverAuthMethodService
import com.sankuai.waimai.router.service.ServiceLoader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.reflect.Proxy

/** The host's driver-auth business, as the router hands it to the bridge; it records what the bridge forwards. */
class RecordingBusiness : IDriverAuthBusinessService {
    /**
     * A JDK dynamic proxy implements every IDriverAuthMethodService method. Each call is logged by
     * method name with its first argument, if that argument is a ServiceCallContext, and returns
     * null.
     */
    override fun getDriverAuthMethodService(): IDriverAuthMethodService =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDriverAuthMethodService::class.java)) { _, m, args ->
            calls.add(m.name to args?.firstOrNull() as? ServiceCallContext); null
        } as IDriverAuthMethodService

    /**
     * The router builds the instance itself, so the log is kept in the companion where the test
     * can read it. It is shared across tests and cleared in bridge().
     */
    companion object {
        val calls = mutableListOf<Pair<String, ServiceCallContext?>>()
    }
}

@RunWith(RobolectricTestRunner::class)
class HybridDriverAuthServiceTest {

    /**
     * Every script the bridge evaluates on the page, in the order sent.
     */
    private val scripts = mutableListOf<String>()
    /**
     * The controller is kept so tearDown destroys the same activity that bridge() set up.
     */
    private val host = Robolectric.buildActivity(Activity::class.java)

    private fun bridge(): HybridDriverAuthService {
        // In place of the app's own business (loaded first, so the recording one replaces it under its key).
        ServiceLoader.load(IDriverAuthBusinessService::class.java)
        ServiceLoader.put(IDriverAuthBusinessService::class.java, "com.alnovel.business.router.DriverAuthBusinessServiceImpl", RecordingBusiness::class.java, true)
        // The log is cleared before the activity is set up, so only this test's calls are checked.
        RecordingBusiness.calls.clear()
        val activity = host.setup().get()
        return HybridDriverAuthService().apply {
            bind(activity, object : IWebView {
                override fun evaluateJavascript(script: String) { scripts.add(script) }
                override fun setResult(resultCode: Int, data: Intent?) {}
            })
        }
    }

    @After
    fun tearDown() {
        // The page's window goes with the test, so no frame of it is left for the next test's start.
        host.destroy()
    }

    /**
     * Builds a page call with only its callback id set.
     */
    private fun proto(callbackId: String) = JsCallProto().apply { this.callbackId = callbackId }

    @Test
    fun pageMethodsForwardUnderTheirMappedNames() {
        val bridge = bridge()
        bridge.closeWebView(proto("a"))
        bridge.getDriverLicenseOcrInfo(proto("b"))
        bridge.sendEventToNative(proto("c"))
        // The order follows the calls: closeWebView went out as submitDriverInfo,
        // getDriverLicenseOcrInfo as getAuthResult, and sendEventToNative as cancelAuth.
        assertEquals(listOf("submitDriverInfo", "getAuthResult", "cancelAuth"), RecordingBusiness.calls.map { it.first })
        // The OCR call gets the bridge to start the screen for its result; the event call gets no context.
        assertEquals(bridge, RecordingBusiness.calls[1].second!!.baseHybridService)
        assertEquals(null, RecordingBusiness.calls[2].second)
    }

    @Test
    fun scanCodeAndAlbumResultsAnswerThePage() {
        val bridge = bridge()
        // Request 1003 carries a scan result, and a cancelled one sends nothing to the page.
        bridge.onActivityResult(1003, Activity.RESULT_CANCELED, Intent()
            .putExtra("key_callback_id", "scan").putExtra("key_scan_code_result", "X"))
        assertTrue(scripts.isEmpty())
        // With RESULT_OK, the scan result is sent back in a single script that names the callback
        // id "scan".
        bridge.onActivityResult(1003, Activity.RESULT_OK, Intent()
            .putExtra("key_callback_id", "scan").putExtra("key_scan_code_result", "{\"ok\":1}"))
        assertTrue(scripts.single().contains("\"scan\""))

        // A real 8x6 JPEG is written, so the bridge can read the width from the file itself.
        val file = File.createTempFile("album", ".jpg")
        file.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Request 1004 carries an album pick, and it is answered even with RESULT_CANCELED, unlike
        // the scan path above.
        bridge.onActivityResult(1004, Activity.RESULT_CANCELED, Intent()
            .putExtra("path", file.path).putExtra("callbackId", "album").putExtra("isAlbum", 1))
        // The payload is the JSON after the "album" argument, minus the closing parenthesis. This
        // reads a script of the form ...("album", {json}).
        val payload = JSONObject(scripts.last().substringAfter("\"album\", ").removeSuffix(")"))
        val data = payload.getJSONObject("data")
        // The width of 8 can only come from decoding the file, because the intent carries no width
        // extra.
        assertEquals(8, data.getInt("width"))
        assertEquals(1, data.getInt("isAlbum"))
        assertEquals(file.path, data.getString("photoPath"))
        // Every result also reaches the business service.
        assertTrue(RecordingBusiness.calls.all { it.first == "onActivityResult" })
    }
}
