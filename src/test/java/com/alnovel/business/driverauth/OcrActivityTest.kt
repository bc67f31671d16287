/*
 * Drives OcrActivity as the page's getDriverLicenseOcrInfo bridge call opens it, against the
 * gateway rule's shared state, which tests seed with recognition replies and read back for
 * uploaded images. Each test opens the screen from a page model, waits for the guide, then feeds
 * it JPEG files through the capture result its confirm button asks for. Screen work runs partly
 * off the main thread, so every step waits by polling while advancing the main looper's clock. The
 * tests cover a two-document run, the skip and retention path, and the unreadable-image retries.
 */
package com.alnovel.business.driverauth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.carkey.hybrid.JsCallProto
import com.cytavel.backend.DriverAuthActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.driverauthmethod.hybrid.HybridDriverAuthService
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OcrActivityTest {

    @get:Rule
    val gateway = SignedInGateway { DriverAuthActions.load() }

    /**
     * Polls for up to 8 seconds of real time: each round sleeps 20 ms so background work can
     * progress, then advances the main looper 200 ms so posted and delayed tasks run. It returns
     * quietly on timeout, so the assertion that follows is what reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 8000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
    }

    /**
     * The bridge must start the screen for result with request code 1003, and the screen is built
     * from that very intent so it receives the page's params and the callback id "cb2".
     */
    private fun openFromThePage(model: String): OcrActivity {
        HelloRouter.init()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        HybridDriverAuthService().apply { bind(host, null) }
            .getDriverLicenseOcrInfo(JsCallProto().apply { this.model = model; callbackId = "cb2" })
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(1003, started.requestCode)
        return Robolectric.buildActivity(OcrActivity::class.java, started.intent).setup().get()
    }

    private fun text(ocr: OcrActivity, id: Int) = ocr.findViewById<TextView>(id).text.toString()

    /** Captures a photo (a JPEG file) for the current document and confirms it for upload and recognition. */
    private fun shootAndConfirm(ocr: OcrActivity, name: String) {
        // A real 40x30 JPEG is written because the upload and the image count at the end only
        // accept data that decodes as an image.
        val photo = File.createTempFile("shot-$name", ".jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The order matters: the first confirm click opens the camera (request 1001), its result
        // hands over the file path, and only the second click confirms that photo.
        ocr.findViewById<View>(R.id.btn_confirm).performClick()
        val capture = shadowOf(ocr).nextStartedActivityForResult
        assertEquals(1001, capture.requestCode)
        shadowOf(ocr).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("path", photo.path))
        ocr.findViewById<View>(R.id.btn_confirm).performClick()
    }

    /**
     * The page asks for the driving licence and the car: each is guided, shot, uploaded (the image, to the program's
     * gateway) and recognised, then both go back.
     */
    @Test
    fun twoDocumentsAreRecognisedInTurnAndReturnedTogether() {
        // Replies are keyed by the image URL each upload gets; the assertion on the second result
        // shows the second upload gets the 2.jpg URL.
        gateway.standIn.state["ocrReplies"] = mapOf("https://images.standin/1.jpg" to "r1", "https://images.standin/2.jpg" to "r2")
        // The licence (3) is asked for first and the car (5) second, as the two guide messages
        // awaited below show.
        val ocr = openFromThePage("""{"uploadTypes":["3","5"],"bizScene":"201"}""")
        waitFor { text(ocr, R.id.iv_top_msg) == ocr.getString(R.string.hitch_ocr_top_message) }
        shootAndConfirm(ocr, "licence")
        waitFor { text(ocr, R.id.iv_top_msg) == ocr.getString(R.string.hitch_ocr_top_message_car) }
        shootAndConfirm(ocr, "car")
        waitFor { ocr.isFinishing }

        // The stand-in keeps only what decodes as an image.
        assertEquals(2, DriverAuthActions.images(gateway.standIn.state).size)
        // The callback id goes back with the result so the page's pending call can be answered.
        assertEquals("cb2", shadowOf(ocr).resultIntent.getStringExtra("key_callback_id"))
        val results = JSONObject(shadowOf(ocr).resultIntent.getStringExtra("key_scan_code_result")!!).getJSONArray("ocrResults")
        assertEquals(2, results.length())
        // The URL comes back percent-encoded, e.g. ":" as %3A and "/" as %2F.
        assertEquals("https%3A%2F%2Fimages.standin%2F2.jpg", results.getJSONObject(1).getString("imageUrl"))
        assertEquals("101", results.getJSONObject(1).getString("imageSourceType"))
    }

    /** A car photo may be skipped where the page allows it; back on the guide of a hitch sign-up offers the retention alert. */
    @Test
    fun skipReturnsASkipResultAndBackOnTheGuideAsksToStay() {
        // Both needPersuad "1" and enableSkipButton true are set, since this test needs the
        // retention alert and the skip button.
        val ocr = openFromThePage("""{"uploadType":5,"bizScene":"201","needPersuad":"1","enableSkipButton":true}""")
        waitFor { text(ocr, R.id.tv_confirm) == ocr.getString(R.string.hitch_ocr_use_confirm) }
        // Back on the guide shows the alert and keeps the screen open instead of finishing.
        ocr.findViewById<View>(R.id.ivback).performClick()
        assertEquals(View.VISIBLE, ocr.findViewById<View>(R.id.llAlert).visibility)
        assertTrue(!ocr.isFinishing)
        assertEquals(View.VISIBLE, ocr.findViewById<View>(R.id.btn_skip).visibility)
        ocr.findViewById<View>(R.id.btn_skip).performClick()
        assertTrue(ocr.isFinishing)
        assertEquals(1, JSONObject(shadowOf(ocr).resultIntent.getStringExtra("key_scan_code_result")!!).getInt("skipPhotograph"))
    }

    /** An unreadable image shows the failed view twice; the third is handed back for review (the old single-result process). */
    @Test
    fun theThirdUnreadableImageIsReturnedForReview() {
        val ocr = openFromThePage("""{"uploadType":4,"bizScene":"202"}""")
        waitFor { text(ocr, R.id.tv_confirm) == ocr.getString(R.string.hitch_ocr_use_confirm) }
        // Round 0 waits until one image is stored and the failed view shows its cancel text; round
        // 1 waits for a second image and the failed view again; round 2 waits for a third image
        // and the screen finishing.
        repeat(3) { round ->
            shootAndConfirm(ocr, "v$round")
            waitFor {
                DriverAuthActions.images(gateway.standIn.state).size > round &&
                    if (round < 2) text(ocr, R.id.btn_result) == ocr.getString(R.string.hitch_ocr_use_cancel) else ocr.isFinishing
            }
        }
        assertTrue(ocr.isFinishing)
        val result = JSONObject(shadowOf(ocr).resultIntent.getStringExtra("key_scan_code_result")!!)
        assertEquals(1, result.getInt("validateResult"))
        // The returned info points at the third upload, the one that was handed back.
        assertEquals("https://images.standin/3.jpg", JSONObject(result.getString("ocrInfoString")).getString("urlShow"))
    }
}
