/*
 * Walks OcrActivity from its guide screen, through a capture, to an upload refused because nobody
 * is signed in. Each status is read from the top message and result button texts and compared with
 * string resources, not with internal state. start() launches from a plain caller with request
 * code 7. The same confirm button first opens CaptureNewActivity and, once a photo has come back,
 * uploads it.
 */
package com.cytavel.driverauth

import com.cytavel.ocr.CaptureNewActivity
import com.cytavel.ocr.OcrActivity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.chezhu.R
import com.cytavel.ocr.model.OcrParseParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OcrActivityTest {

    /**
     * Reads a TextView's text as a String so it can be compared with resource strings.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun guideCaptureConfirmAndAFailedUploadWhileSignedOut() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // bizScene 202 and upload type 5 reach the activity through the start intent, and the
        // capture screen later receives bizScene in its params JSON.
        OcrActivity.start(caller, 7, OcrParseParam(bizScene = "202", callbackId = "cb1", uploadType = 5))
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        // The activity is built from the very intent start() fired, so it sees exactly what the
        // caller packed.
        val ocr = Robolectric.buildActivity(OcrActivity::class.java, started.intent).setup().get()
        // Status 0: the car guide (upload type 5) with the capture button.
        assertEquals(ocr.getString(com.cytavel.majia.R.string.hitch_ocr_top_message_car), text(ocr, R.id.iv_top_msg))

        ocr.findViewById<RelativeLayout>(R.id.btn_confirm).performClick()
        val capture = shadowOf(ocr).nextStartedActivityForResult
        assertEquals(CaptureNewActivity::class.java.name, capture.intent.component!!.className)
        // 1001 is the request code the activity uses for the capture screen.
        assertEquals(1001, capture.requestCode)
        assertTrue(capture.intent.getStringExtra("params")!!.contains("\"bizScene\":\"202\""))

        // The returned photo is a 64-byte file, and the test checks only the status that follows.
        val photo = File.createTempFile("ocr", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(ocr).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("path", photo.path))
        // Status 1: the photo is shown with retake and confirm.
        assertEquals(ocr.getString(com.cytavel.majia.R.string.hitch_ocr_top_message_has), text(ocr, R.id.iv_top_msg))

        // Nobody is signed in, so the upload is refused: failed (3), then the analysis-failed view (4).
        ocr.findViewById<RelativeLayout>(R.id.btn_confirm).performClick()
        // The upload result arrives asynchronously, so the loop alternates real sleeps with idling
        // the main looper. It stops once the cancel text appears or 5 seconds pass, and the assert
        // below fails on a timeout.
        val deadline = System.currentTimeMillis() + 5000
        while (text(ocr, R.id.btn_result) != ocr.getString(com.cytavel.majia.R.string.hitch_ocr_use_cancel) &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        }
        assertEquals(ocr.getString(com.cytavel.majia.R.string.hitch_ocr_use_cancel), text(ocr, R.id.btn_result))
        // In the failed view, the result button ends the activity.
        ocr.findViewById<TextView>(R.id.btn_result).performClick()
        assertTrue(ocr.isFinishing)
    }
}
