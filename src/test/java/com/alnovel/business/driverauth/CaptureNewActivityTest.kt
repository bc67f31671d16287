package com.alnovel.business.driverauth

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.carkey.hybrid.JsCallProto
import com.cytavel.dbbundle.DBHelper
import com.cytavel.driverauthmethod.hybrid.HybridDriverAuthService
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaptureNewActivityTest {
    /** The document camera the page's hitchTakePhotos opens for [model]. */
    private fun openFromThePage(model: String): CaptureNewActivity {
        HelloRouter.init()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        DBHelper.init(host.application)
        HybridDriverAuthService().apply { bind(host, null) }
            .hitchTakePhotos(JsCallProto().apply { this.model = model; callbackId = "cb1" })
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(1004, started.requestCode)
        return Robolectric.buildActivity(CaptureNewActivity::class.java, started.intent).setup().get()
    }

    /** The page's hitchTakePhotos opens the document camera with its params: a car photo (type 5) offers the album, no frame. */
    @Test
    fun bridgeOpensTheCameraForACarPhoto() {
        val capture = openFromThePage("""{"type":"5","bizScene":"202"}""")
        assertEquals(View.VISIBLE, capture.findViewById<View>(R.id.tvGallery).visibility)
        assertEquals(capture.getString(R.string.hitch_camera_new_car_tip).replace(Regex("<[^>]*>"), ""),
            capture.findViewById<TextView>(R.id.tvTip).text.toString())

        // Confirming before any photo was taken closes the screen without a result.
        capture.findViewById<View>(R.id.ivConfirm).performClick()
        assertTrue(capture.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).resultCode)
    }

    /** The driving licence (type 3) is asked for by its name. */
    @Test
    fun bridgeOpensTheCameraForTheDrivingLicenceWithItsHint() {
        val capture = openFromThePage("""{"type":"3","bizScene":"201"}""")
        assertEquals("请将驾驶证主页放入框内", capture.findViewById<TextView>(R.id.tvTip).text.toString())
    }
}
