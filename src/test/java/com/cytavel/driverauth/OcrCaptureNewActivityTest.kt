/*
 * Follows CaptureNewActivity from launch to result for a licence shot. The test checks the frame
 * size the mask view draws, hands the presenter a JPEG in place of a camera callback, confirms,
 * and then reads the result the activity set before finishing. Permissions and the public DCIM
 * directory are prepared first, because the path in the result is checked to hold data.
 */
package com.cytavel.driverauth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.widget.ImageView
import com.cytavel.chezhu.camera.CameraMaskView
import com.cytavel.majia.R
import com.cytavel.ocr.CaptureNewActivity
import com.cytavel.ocr.presenter.CapturePresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OcrCaptureNewActivityTest {

    @Test
    fun licenceShotIsFramedCroppedSavedAndReturned() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The DCIM directory is created up front so the saved picture has a folder to go into.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs()
        val intent = Intent(app, CaptureNewActivity::class.java)
            .putExtra("params", """{"type":"3","showAlbum":"1","showFrame":"1"}""")
            .putExtra("callbackId", "cb9")
        val activity = Robolectric.buildActivity(CaptureNewActivity::class.java, intent).setup().get()

        // The licence frame is 54.6% of the screen high and 63.2% of that wide.
        val mask = activity.findViewById<CameraMaskView>(R.id.cameraMaskView)
        // Worked example: with a total height of 1920, the frame is (1920 * 0.546).toInt() = 1048
        // high and (1048 * 0.632).toInt() = 662 wide.
        assertEquals((mask.getTotalHeight() * 0.546f).toInt(), mask.getCameraHeight())
        assertEquals((mask.getCameraHeight() * 0.632f).toInt(), mask.getCameraWidth())

        // The camera hands over a 40x30 JPEG (smaller than the frame, so kept whole).
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // The presenter sits behind a Kotlin lazy delegate, so reflection reads the generated
        // presenter$delegate field. Taking its value creates the presenter if that has not
        // happened yet.
        val presenter = CaptureNewActivity::class.java.getDeclaredField("presenter\$delegate")
            .apply { isAccessible = true }.get(activity) as Lazy<*>
        (presenter.value as CapturePresenter).setPictureData(jpeg)
        activity.findViewById<ImageView>(R.id.ivConfirm).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("cb9", result.getStringExtra("callbackId"))
        assertEquals(40, result.getIntExtra("width", 0))
        // isAlbum is 0 for a camera shot, against 1 for an album pick. The default of -1 shows
        // that the extra is really present.
        assertEquals(0, result.getIntExtra("isAlbum", -1))
        assertTrue(File(result.getStringExtra("path")!!).length() > 0)
        assertTrue(activity.isFinishing)
    }
}
