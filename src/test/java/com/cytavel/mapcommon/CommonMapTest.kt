/*
 * Opens the demo activity and checks that its field fragment is the one in the map container. It
 * then clicks the route button and waits until the fragment's overlay LiveData holds a value.
 */
package com.cytavel.mapcommon

import android.os.Looper
import android.view.View
import com.cytavel.majia.R
import com.cytavel.mapcommon.common.TestCommonMapActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommonMapTest {
    @Test
    fun demoScreenHostsTheCommonMapAndItsRouteButtonDrawsTheRoute() {
        val activity = Robolectric.buildActivity(TestCommonMapActivity::class.java).setup().get()
        val fragment = activity.mMapFragment
        assertSame(fragment, activity.supportFragmentManager.findFragmentById(R.id.hl_common_map_fragment_container))
        activity.findViewById<View>(R.id.ivRoute).performClick()
        // the route is planned off the main thread
        repeat(100) {
            if (fragment.getOverlayLiveData().value == null) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        }
        assertNotNull(fragment.getOverlayLiveData().value)
    }
}
