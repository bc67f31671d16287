package com.cytavel.fmap

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cytavel.fmap.extend.animations.HBFMapDefaultMarkerAnimation
import com.cytavel.fmap.extend.views.HBResIdConst
import com.cytavel.fmap.protocol.HBMarkerInfoWindowViewFactory
import com.cytavel.fmap.protocol.anim.HBFMapMarkerAnimationFactory
import com.cytavel.majia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Flutter map extensions found through their service lists: marker views by res id, animations by type. */
@RunWith(RobolectricTestRunner::class)
class FMapExtendTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun markerViewsByResId() {
        val got = ArrayList<View?>()
        val params = mapOf<String, Any>("type" to "2", "title" to "P1", "msg" to "")
        HBMarkerInfoWindowViewFactory.getMarkView(app, HBResIdConst.RED_PARK_MARKER_RES, params, { got.add(it) }, { })
        val view = got.single()!!
        // type 2: the white one-line text in place of the red block, an empty msg hidden
        assertEquals(View.GONE, view.findViewById<View>(R.id.red_park_content_r).visibility)
        assertEquals("P1", view.findViewById<TextView>(R.id.red_park_content_w).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.red_park_msg).visibility)

        // an info-window-only resource answers the marker listener with null; an unknown id too
        HBMarkerInfoWindowViewFactory.getMarkView(app, HBResIdConst.HOME_MAP_BLIND_INFO_WINDOW_RES, null, { got.add(it) }, { })
        HBMarkerInfoWindowViewFactory.getMarkView(app, "nope", null, { got.add(it) }, null)
        assertEquals(listOf(null, null), got.drop(1))

        // the unlock bike marker without params still comes back, with its layout defaults
        HBMarkerInfoWindowViewFactory.getMarkView(app, "confirm_unlock_bike_marker_res", null, { got.add(it) }, { })
        assertTrue(got.size == 4 && got[3]!!.findViewById<View>(R.id.iv_bike_icon) != null)

        val clicks = ArrayList<Map<String, Any>>()
        val window = HBMarkerInfoWindowViewFactory.getInfoWindowView(app, HBResIdConst.HOME_MAP_BLIND_INFO_WINDOW_RES,
            mapOf("distanceText" to "1km", "minText" to "5min"), { clicks.add(it) })!!
        window.findViewById<View>(R.id.ride_blind_map_nav_icon).performClick()
        assertEquals(listOf(mapOf("clickName" to "map_navigation_click_key")), clicks)
        assertEquals(View.GONE, window.findViewById<View>(R.id.ride_blind_map_market_img).visibility)
        assertNull(HBMarkerInfoWindowViewFactory.getInfoWindowView(app, "", null, { }))
    }

    @Test
    fun animationsByTypeAreFreshInstances() {
        val a = HBFMapMarkerAnimationFactory.getAnimation("fmap_marker_anim_default")
        assertTrue(a is HBFMapDefaultMarkerAnimation)
        assertNotSame(a, HBFMapMarkerAnimationFactory.getAnimation("fmap_marker_anim_default"))
        assertNull(HBFMapMarkerAnimationFactory.getAnimation("none"))
        // anything but an AMap marker is ignored
        a!!.showAnimation(Any(), Any(), Handler(Looper.getMainLooper()))
    }
}
