/*
 * Checks how the scan view finder turns touches into clicks on drawn scan results, using
 * Robolectric. After drawResultPoints, a press and release inside a result's rectangle report that
 * result's text to resultClickListener. A release with no press before it is not handled and
 * reports nothing.
 */
package com.cytavel.helloscan

import android.graphics.Rect
import android.view.MotionEvent
import com.cytavel.helloscan.view.HelloScanViewFinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelloScanViewFinderTest {
    /**
     * Builds a scan result whose rect is given as left, top, right, bottom.
     */
    private fun result(text: String, l: Int, t: Int, r: Int, b: Int) = HelloScanResult(text).apply { rect = Rect(l, t, r, b) }
    /**
     * Sends one MotionEvent with down time and event time 0 and returns whether the view consumed
     * it.
     */
    private fun touch(finder: HelloScanViewFinder, action: Int, x: Float, y: Float) =
        finder.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun tapOnOneOfSeveralResultsReportsItsTextOnRelease() {
        val finder = HelloScanViewFinder(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        val clicks = mutableListOf<String?>()
        finder.resultClickListener = OnScanResultClickListener { clicks += it }
        // Result B spans x 200..300 and y 300..400, and A spans 0..100 on both axes.
        finder.drawResultPoints(null, 40f, 40f, listOf(result("A", 0, 0, 100, 100), result("B", 200, 300, 300, 400)))
        // (250, 350) lies inside B (200 ≤ 250 ≤ 300, 300 ≤ 350 ≤ 400) and outside A, so the press
        // is consumed.
        assertTrue(touch(finder, MotionEvent.ACTION_DOWN, 250f, 350f))
        assertTrue(touch(finder, MotionEvent.ACTION_UP, 250f, 350f))
        // (150, 150) is outside both rectangles and comes after the gesture already ended, so it
        // is ignored.
        assertFalse(touch(finder, MotionEvent.ACTION_UP, 150f, 150f))
        assertEquals(listOf<String?>("B"), clicks)

        // Redrawing replaces the result list, leaving only A.
        finder.drawResultPoints(null, 40f, 40f, listOf(result("A", 0, 0, 100, 100)))
        // (50, 50) is inside A, but no press came first, so the release is not consumed and no
        // click is added.
        assertFalse(touch(finder, MotionEvent.ACTION_UP, 50f, 50f))
        assertEquals(1, clicks.size)
    }
}
