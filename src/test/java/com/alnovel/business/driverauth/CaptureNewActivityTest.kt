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
    /** The page's hitchTakePhotos opens the document camera with its params: a car photo (type 5) offers the album, no frame. */
    @Test
    fun bridgeOpensTheCameraForACarPhoto() {
        HelloRouter.init()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        DBHelper.init(host.application)
        HybridDriverAuthService().apply { bind(host, null) }
            .hitchTakePhotos(JsCallProto().apply { model = """{"type":"5","bizScene":"202"}"""; callbackId = "cb1" })
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(1004, started.requestCode)

        val capture = Robolectric.buildActivity(CaptureNewActivity::class.java, started.intent).setup().get()
        assertEquals(View.VISIBLE, capture.findViewById<View>(R.id.tvGallery).visibility)
        assertEquals(capture.getString(R.string.hitch_camera_new_car_tip).replace(Regex("<[^>]*>"), ""),
            capture.findViewById<TextView>(R.id.tvTip).text.toString())

        // Confirming before any photo was taken closes the screen without a result.
        capture.findViewById<View>(R.id.ivConfirm).performClick()
        assertTrue(capture.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).resultCode)
    }
}
