/*
 * Opens the map debug list in a plain fragment host and clicks its fourth row. It then follows the
 * started intent to the test screen, where the delete button removes a saved preference key and
 * shows a tip. The list has to be measured and laid out by hand before it has rows to click.
 */
package com.cytavel.map.test

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapDebugScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theDebugListOpensTheCacheScreenWhoseClearButtonEmptiesTheSavedAddresses() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views exist for the lookup below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MapSettingsFragment.newInstance(1)).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.list)
        // Without a measure and layout pass the RecyclerView creates no child views; the exact 480
        // by 1600 size gives it room for at least four rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        // Row index 3 is expected to start the screen with type 3.
        list.getChildAt(3).findViewById<TextView>(R.id.content).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(3, intent.getIntExtra("type", -1))

        val prefs = app.getSharedPreferences("regeocode_sp_filename_new", Context.MODE_PRIVATE)
        // Seeds the key so the test can see the delete button remove it.
        prefs.edit().putString("regeocode_sp_keyname_new", "{}").commit()
        val screen = Robolectric.buildActivity(HLNaviTestActivity::class.java, intent).setup().get()
        // The tip text and the missing key together show that the delete ran.
        screen.findViewById<View>(R.id.delBtn).performClick()
        assertEquals("清空成功", screen.findViewById<TextView>(R.id.tips).text.toString())
        assertFalse(prefs.contains("regeocode_sp_keyname_new"))
    }
}
