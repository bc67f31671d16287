/*
 * Drives the scan view through its camera permission check and decode callbacks in Robolectric.
 * onCreate reports the permission outcome to permissionListener. With the camera granted, decoded
 * codes reach onScanSuccess. After one success, later decodes are ignored until reScan is called.
 * Each test records callbacks as strings in one list, so the expected list also fixes their order.
 */
package com.cytavel.helloscan

import android.app.Activity
import android.graphics.Rect
import android.widget.FrameLayout
import com.cytavel.helloscan.view.HelloScanView
import com.cytavel.majia.R
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelloScanViewTest {
    /**
     * Wraps each callback so that it appends a tagged string, such as "ok:" plus the code text, to
     * the shared list.
     */
    private fun scanView(activity: Activity, events: MutableList<String>) = HelloScanView(activity).apply {
        onScanSuccess = OnScanSuccessResult { events += "ok:$it" }
        permissionListener = object : ScanPermissionListener {
            override fun onGranted() { events += "granted" }
            override fun onDenied() { events += "denied" }
        }
    }

    @Test
    fun grantedCameraScansOnceUntilRescan() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The permission is granted before onCreate, so the view's check already sees it.
        shadowOf(activity.application).grantPermissions("android.permission.CAMERA")
        val events = mutableListOf<String>()
        val view = scanView(activity, events)
        view.onCreate(activity, null)
        // The camera view is taken as the first child of the rim1 frame, and the test feeds
        // decodes straight into its onCodesDecoded.
        val camera = view.findViewById<FrameLayout>(R.id.rim1)!!.getChildAt(0) as RemoteView
        val code = HmsScan("https://scan.example/?bike=123", Rect(10, 10, 50, 50), null)
        camera.onCodesDecoded(arrayOf(code))
        // The second delivery of the same code adds no event, because scanning stopped after the
        // first success.
        camera.onCodesDecoded(arrayOf(code))
        // reScan lets the next decoded code be reported again.
        view.reScan()
        camera.onCodesDecoded(arrayOf(HmsScan("second", Rect(10, 10, 50, 50), null)))
        assertEquals(listOf("granted", "ok:https://scan.example/?bike=123", "ok:second"), events)
    }

    @Test
    fun deniedCameraReportsDenial() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With the permission denied, onCreate reports only the denial and no success.
        shadowOf(activity.application).denyPermissions("android.permission.CAMERA")
        val events = mutableListOf<String>()
        scanView(activity, events).onCreate(activity, null)
        assertEquals(listOf("denied"), events)
    }
}
