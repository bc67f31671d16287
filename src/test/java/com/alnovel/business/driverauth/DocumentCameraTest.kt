package com.alnovel.business.driverauth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.alnovel.business.driverauth.handle.OcrCarHandleImpl
import com.alnovel.business.driverauth.model.OcrActionModel
import com.alnovel.business.hybrid.model.OcrModelConfig
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.majia.R
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DocumentCameraTest {

    @Before
    fun grantTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        DBHelper.init(RuntimeEnvironment.getApplication())
    }

    /** The car handle opens its camera for [config]'s kind of capture, with the car's params. */
    private fun captureStartedBy(config: OcrModelConfig): Intent {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val action = OcrActionModel(5, "202").apply { this.config = config }
        OcrCarHandleImpl(host, action).openCamera()
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)
        return started.intent
    }

    /** A photo document opens the document camera; a picture chosen from its album goes back with its size and source. */
    @Test
    fun photoCameraReturnsTheAlbumPicture() {
        val intent = captureStartedBy(OcrModelConfig(pageType = 101))
        assertEquals(CaptureActivity::class.java.name, intent.component!!.className)
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()
        assertEquals(capture.getString(R.string.hitch_capture_camera_car_tip), capture.findViewById<TextView>(R.id.tvCarTip).text.toString())

        val picked = LocalMedia("/sdcard/car.jpg", 0, 1, "image/jpeg").apply { width = 640; height = 480 }
        capture.findViewById<android.view.View>(R.id.tvGallery).performClick()
        shadowOf(capture).receiveResult(shadowOf(capture).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(picked)))
        val result = shadowOf(capture).resultIntent
        assertTrue(capture.isFinishing)
        assertEquals(listOf("/sdcard/car.jpg", 640, 1), listOf(result.getStringExtra("path"), result.getIntExtra("width", 0), result.getIntExtra("isAlbum", 0)))
    }

    /** A shot offers the confirm panel in place of the shutter; cancelling it brings back the shutter and the light. */
    @Test
    fun aShotIsOfferedForConfirmAndCancelReturnsToTheShutter() {
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, captureStartedBy(OcrModelConfig(pageType = 101))).setup().get()
        val visibility = { id: Int -> capture.findViewById<android.view.View>(id).visibility }
        capture.findViewById<android.view.View>(R.id.ivCapture).performClick()
        assertEquals(listOf(android.view.View.VISIBLE, android.view.View.GONE), listOf(visibility(R.id.flConfirm), visibility(R.id.flCapture)))
        capture.findViewById<android.view.View>(R.id.ivCancel).performClick()
        assertEquals(listOf(android.view.View.GONE, android.view.View.VISIBLE, android.view.View.VISIBLE),
            listOf(R.id.flConfirm, R.id.flCapture, R.id.ivLight).map(visibility))
    }

    /** A video document opens the video camera: a tap records for the five-second countdown, then the video goes back. */
    @Test
    fun videoCameraRecordsFiveSecondsAndReturnsTheVideo() {
        val intent = captureStartedBy(OcrModelConfig(pageType = 102))
        assertEquals(TakeVideoActivity::class.java.name, intent.component!!.className)
        val video = Robolectric.buildActivity(TakeVideoActivity::class.java, intent).setup().get()
        video.findViewById<android.view.View>(R.id.ivCapture).performClick()
        assertTheCountdownEndsAndTheVideoGoesBack(video)
    }

    /** Leaving the screen mid-recording drops that take; back on it, a tap records anew and that video goes back. */
    @Test
    fun aTakeCutShortByLeavingIsRecordedAnewOnReturn() {
        val screen = Robolectric.buildActivity(TakeVideoActivity::class.java, captureStartedBy(OcrModelConfig(pageType = 102))).setup()
        val video = screen.get()
        val capture = video.findViewById<android.view.View>(R.id.ivCapture)
        capture.performClick()
        waitUntil { capture.isSelected }
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        capture.performClick()
        assertTheCountdownEndsAndTheVideoGoesBack(video)
    }

    /** Runs the countdown on the main looper's clock until the screen finishes, then checks the video it hands back. */
    private fun assertTheCountdownEndsAndTheVideoGoesBack(video: TakeVideoActivity) {
        val deadline = System.currentTimeMillis() + 8000
        while (!video.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        assertTrue(video.isFinishing)
        assertTrue(shadowOf(video).resultIntent.getStringExtra("path")!!.endsWith(".mp4"))
    }
}
