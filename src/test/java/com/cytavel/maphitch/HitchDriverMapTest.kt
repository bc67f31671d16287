/*
 * Checks two hitch driver screens. HitchDriverMapFragment, given an order detail with one
 * passenger order, puts HitchDriverOrderMapFragment in its child slot and resumes it. The
 * navigation fragment shows a junction picture in its custom panel. Each test initialises the
 * config center first and hosts the fragment in a Robolectric activity.
 */
package com.cytavel.maphitch

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.amap.api.navi.model.AMapNaviCross
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.majia.R
import com.cytavel.maphitch.model.HitchDriverOrderDetailModel
import com.cytavel.maphitch.model.HitchOrderTransportOrderModel
import com.cytavel.maphitch.model.HitchPaxOrderDetailModel
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HitchDriverMapTest {
    @Test
    fun driverMapShowsTheOrderMapForAListOrder() {
        // Initialised before the fragments are created, as both tests do.
        ConfigCenterManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = HitchDriverMapFragment.create(android.R.id.content, activity.supportFragmentManager)
        // Passenger order p1 has status 10 and runs from 30.2, 120.2 to 30.4, 120.5.
        val pax = HitchPaxOrderDetailModel(paxOrderStatus = 10,
            startPoi = VehiclePoi(lat = 30.2, lon = 120.2, shortAddr = "乘客起点"), endPoi = VehiclePoi(lat = 30.4, lon = 120.5))
        // p1 appears twice in transportOrder, with 0 and 1, and is also the current passenger
        // order.
        host.setOrderDetail(HitchDriverOrderDetailModel(orderId = "d1", driverOrderStatus = 10,
            paxOrderDetailList = mapOf("p1" to pax), cPaxOrderId = "p1",
            transportOrder = listOf(HitchOrderTransportOrderModel("p1", 0), HitchOrderTransportOrderModel("p1", 1)),
            startPoi = VehiclePoi(lat = 30.1, lon = 120.1), endPoi = VehiclePoi(lat = 30.5, lon = 120.6)).apply { driverNaviType = 0 })
        // One second of main-looper time lets the child fragment transaction complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val child = host.childFragmentManager.findFragmentById(R.id.hitchDriverMapFragment)
        // The child must be both the order-map type and resumed, not just attached.
        assertTrue(child is HitchDriverOrderMapFragment && child.isResumed)
    }

    /** A junction picture during the drive takes the place of the turn panel. */
    @Test
    fun aJunctionPictureDuringTheDriveShowsInThePanel() {
        ConfigCenterManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val navi = HitchDriverOrderNaviFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, navi).commitNow()
        // An 8×8 ARGB bitmap is compressed to a real PNG, so the picture bytes are an actual
        // encoded image.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The PNG bytes go in the second argument and an empty array in the third.
        navi.showCross(AMapNaviCross(0, png.toByteArray(), ByteArray(0)))

        val panel = navi.requireView().findViewById<ViewGroup>(R.id.layout_custom_navi)
        // Searches the panel's direct children for the one holding the cross view; first throws if
        // none does, which fails the test.
        val cross = (0 until panel.childCount).map(panel::getChildAt).first { it.findViewById<View>(R.id.myZoomInIntersectionViewCross) != null }
        assertEquals(View.VISIBLE, cross.visibility)
    }
}
