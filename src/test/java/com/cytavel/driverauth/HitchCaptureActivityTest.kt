/*
 * Drives the hitch CaptureActivity through two result paths: picking a photo from the album, and
 * confirming before any shot was taken. launch() grants the camera and storage permissions before
 * the activity is built. It also passes the params JSON and a callback id, and the activity echoes
 * that id in its result.
 */
package com.cytavel.driverauth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.hitch.business.driverauth.CaptureActivity
import com.cytavel.majia.R
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HitchCaptureActivityTest {

    private fun launch(): CaptureActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = Intent(app, CaptureActivity::class.java)
            .putExtra("params", """{"type":"3","showAlbum":"1","showFrame":"1"}""")
            .putExtra("callbackId", "cb7")
        return Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()
    }

    @Test
    fun albumPickIsReturnedWithItsSizeAndTheAlbumFlag() {
        val activity = launch()
        // Clicking the gallery text starts the picker for a result. The test answers it as the
        // picker would, with one LocalMedia in the selection extra.
        activity.findViewById<TextView>(R.id.tvGallery)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        val media = LocalMedia().apply { path = "/sdcard/a.jpg"; width = 640; height = 480 }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media)))
        // The activity hands the pick straight back with its path, the callbackId from the launch
        // intent, the media width and isAlbum set to 1.
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("/sdcard/a.jpg", result.getStringExtra("path"))
        assertEquals("cb7", result.getStringExtra("callbackId"))
        assertEquals(640, result.getIntExtra("width", 0))
        assertEquals(1, result.getIntExtra("isAlbum", 0))
    }

    @Test
    fun confirmWithoutAShotEndsWithNoResult() {
        val activity = launch()
        // With no picture captured, confirm finishes the activity and leaves RESULT_CANCELED, the
        // result code an activity has by default, so the caller receives no data.
        activity.findViewById<ImageView>(R.id.ivConfirm)!!.performClick()
        assertEquals(true, activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
