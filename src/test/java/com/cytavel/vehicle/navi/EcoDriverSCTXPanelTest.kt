/*
 * One test adds EcoDriverSCTXFragment to the activity's content view and switches navigation mode
 * on and off. After each switch it checks isNaviViewMode and the layout_custom_navi panel's
 * visibility, then checks that the close icon runs the close callback. The looper is idled after
 * each switch so anything the switch posted has run before visibility is read.
 */
package com.cytavel.vehicle.navi

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.cytavel.majia.R
import com.cytavel.vehicle.middle.amap.navi.fragment.EcoDriverSCTXFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EcoDriverSCTXPanelTest {
    @Test
    fun navigationModeShowsTheDriversPanelAndOverviewHidesIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var closed = false
        val fragment = EcoDriverSCTXFragment().apply { setCloseCallback { closed = true } }
        // commitNow makes the fragment's view exist before requireView is called.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val panel = fragment.requireView().findViewById<View>(R.id.layout_custom_navi)
        // The panel starts hidden before any mode is entered.
        assertEquals(View.GONE, panel.visibility)

        fragment.enterNaviMode()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.isNaviViewMode())
        assertEquals(View.VISIBLE, panel.visibility)

        fragment.exitNaviMode()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(fragment.isNaviViewMode())
        assertEquals(View.GONE, panel.visibility)

        fragment.requireView().findViewById<View>(R.id.navi_icon_close).performClick()
        // The close icon's click runs the callback given through setCloseCallback.
        assertTrue(closed)
    }
}
