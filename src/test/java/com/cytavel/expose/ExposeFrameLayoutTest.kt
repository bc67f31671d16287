/*
 * Checks when ExposeFrameLayout reports an exposure to its listener. Window focus changes and
 * onVisibleChange serve as triggers, and a sibling view added later covers part of the layout.
 */
package com.cytavel.expose

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExposeFrameLayoutTest {

    @Test
    fun reportsOncePerShowingAndNotWhenCoveredUnlessVisibilityIsTracked() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val layout = ExposeFrameLayout(activity)
        root.addView(layout, FrameLayout.LayoutParams(100, 100))
        activity.setContentView(root)
        shadowOf(Looper.getMainLooper()).idle()
        val seen = mutableListOf<Float>()
        layout.setExposeListener { seen.add(it) }

        // Losing focus twice in a row reports only once, with the value 1.
        layout.onWindowFocusChanged(false)
        layout.onWindowFocusChanged(false)
        assertEquals(listOf(1f), seen)

        layout.onWindowFocusChanged(true)
        // A 50 by 50 sibling added after the layout is drawn over part of it. After that, the next
        // focus loss reports nothing.
        root.addView(View(activity), FrameLayout.LayoutParams(50, 50))
        shadowOf(Looper.getMainLooper()).idle()
        layout.onWindowFocusChanged(false)
        assertEquals(listOf(1f), seen)

        // onVisibleChange(true) still reports while the layout is covered.
        layout.onVisibleChange(true)
        assertEquals(listOf(1f, 1f), seen)
    }
}
