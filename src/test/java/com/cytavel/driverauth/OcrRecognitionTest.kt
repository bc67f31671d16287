/*
 * Runs OcrActivity's upload and recognition against the GatewayStandIn, whose url is set as the
 * gateway for the test and whose state records each uploaded image. With a token set in
 * FetchProxy, each round captures a photo, confirms it and waits for the outcome. Unrecognised
 * images bring back the failed view until the third, which is returned to the caller for review. A
 * second test feeds an unreadable recognition reply and expects the failed view. tearDown clears
 * the gateway property, stops the GatewayStandIn and drops the token, so later tests start signed
 * out.
 */
package com.cytavel.driverauth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.RelativeLayout
import com.cytavel.backend.DriverAuthActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.chezhu.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.ocr.OcrActivity
import com.cytavel.ocr.model.OcrParseParam
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OcrRecognitionTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts its own GatewayStandIn
     * with fresh state.
     */
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() {
        System.clearProperty("cytavel.gateway.url")
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /**
     * Requests complete off the main thread, so polling mixes real sleeps with idling the main
     * looper. It gives up after 8 seconds and leaves the asserts to report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 8000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
    }

    @Test
    fun theThirdUnrecognisedImageIsReturnedForReview() {
        DriverAuthActions.load()
        // Without a token the upload is refused before any image reaches the gateway, as
        // OcrActivityTest checks.
        FetchProxy.config.authInfo.token = "token"
        System.setProperty("cytavel.gateway.url", standIn.url)
        val intent = Intent().putExtra("key_parse_ocr_param", OcrParseParam(callbackId = "cb3", uploadType = 3))
        // setClassName under the com.cytavel.majia package gives the bare intent a component,
        // which Robolectric needs to build OcrActivity from it.
        val ocr = Robolectric.buildActivity(OcrActivity::class.java, intent.setClassName("com.cytavel.majia", OcrActivity::class.java.name)).setup().get()
        val photo = File.createTempFile("licence", ".jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // round runs 0, 1 and 2, and each round must add exactly one recorded image before the
        // next starts.
        repeat(3) { round ->
            ocr.findViewById<RelativeLayout>(R.id.btn_confirm).performClick()
            // Each confirm from the guide or the failed view opens the capture screen again, and
            // the test answers with the same photo file.
            val capture = shadowOf(ocr).nextStartedActivityForResult
            shadowOf(ocr).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("path", photo.path))
            ocr.findViewById<RelativeLayout>(R.id.btn_confirm).performClick()
            // The first two unrecognised images leave the failed view (cancel offered) to try again.
            waitFor { DriverAuthActions.images(standIn.state).size > round && (if (round < 2) failedViewShown(ocr) else ocr.isFinishing) }
        }
        // After three rounds, three images are recorded and only the third ends the activity, with
        // the result carried under the scan-result key.
        assertTrue(ocr.isFinishing)
        assertEquals(3, DriverAuthActions.images(standIn.state).size)
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).resultCode)
        assertEquals("cb3", shadowOf(ocr).resultIntent.getStringExtra("key_callback_id"))
        val result = JSONObject(shadowOf(ocr).resultIntent.getStringExtra("key_scan_code_result")!!)
        assertEquals(1, result.getInt("validateResult"))
        // The image URL is percent-encoded, with ':' as %3A and '/' as %2F, and its number 3
        // matches the third upload.
        assertEquals("https%3A%2F%2Fimages.standin%2F3.jpg", result.getString("imageUrl"))
    }

    /** A recognition reply that does not read leaves the upload for the failed view, to try again. */
    @Test
    fun anUnreadableRecognitionReplyShowsTheFailedView() {
        DriverAuthActions.load()
        FetchProxy.config.authInfo.token = "token"
        System.setProperty("cytavel.gateway.url", standIn.url)
        // ocrReplies maps the first uploaded image's URL to a reply that cannot be read. Uploads
        // are numbered from 1, as the 3.jpg in the test above shows.
        standIn.state["ocrReplies"] = mapOf("https://images.standin/1.jpg" to "unreadable")
        val intent = Intent().putExtra("key_parse_ocr_param", OcrParseParam(callbackId = "cb1", uploadType = 3))
        val ocr = Robolectric.buildActivity(OcrActivity::class.java, intent.setClassName("com.cytavel.majia", OcrActivity::class.java.name)).setup().get()
        val photo = File.createTempFile("licence", ".jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ocr.findViewById<RelativeLayout>(R.id.btn_confirm).performClick()
        shadowOf(ocr).receiveResult(shadowOf(ocr).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("path", photo.path))
        ocr.findViewById<RelativeLayout>(R.id.btn_confirm).performClick()
        waitFor { failedViewShown(ocr) }
        // Only one image is uploaded, so the failed view does not retry on its own.
        assertEquals(1, DriverAuthActions.images(standIn.state).size)
        assertTrue(failedViewShown(ocr))
    }

    /**
     * The failed view is recognised by the result button showing the cancel text.
     */
    private fun failedViewShown(ocr: OcrActivity) =
        ocr.findViewById<android.widget.TextView>(R.id.btn_result).text.toString() == ocr.getString(com.cytavel.majia.R.string.hitch_ocr_use_cancel)
}
