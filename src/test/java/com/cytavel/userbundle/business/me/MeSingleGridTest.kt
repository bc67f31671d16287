/*
 * Checks that SingleGridView lays two header tiles side by side and clears a tile's dot and
 * shimmer when it is tapped. The grid is given data, placed in a parent, then measured and laid
 * out at 1080 by 300 before any child is read.
 */
package com.cytavel.userbundle.business.me

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.userbundle.business.me.model.entity.HeaderFunctionInfo
import com.cytavel.userbundle.business.me.view.singlegridview.SingleGridView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MeSingleGridTest {
    @Test
    fun tilesShareTheRowAndATapClearsTheirDot() {
        val context = RuntimeEnvironment.getApplication()
        val grid = SingleGridView(context)
        val tiles = listOf(HeaderFunctionInfo("卡包", dot = true, shimmerAnim = true), HeaderFunctionInfo("客服"))
        val clicked = ArrayList<Int>()
        // Records the index of each tapped tile; one tap on the first tile must give exactly [0].
        grid.onSingleLineItemClickListener = { clicked.add(it) }
        grid.setData(tiles)
        FrameLayout(context).addView(grid)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 300)
        val first = grid.getChildAt(0)
        assertEquals(2, grid.childCount)
        // Each tile is half the screen width taken from display metrics, not half of the 1080 it
        // was measured at, so the two tiles together fill the screen.
        assertEquals(context.resources.displayMetrics.widthPixels / 2, first.layoutParams.width)
        assertEquals("卡包", first.findViewById<TextView>(R.id.tv_item_text).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.red_dot).visibility)
        first.performClick()
        assertEquals(listOf(0), clicked)
        assertEquals(View.GONE, first.findViewById<View>(R.id.red_dot).visibility)
        // The tap also clears dot and shimmerAnim on the HeaderFunctionInfo object itself, not
        // only the red dot in the view.
        assertFalse(tiles[0].dot || tiles[0].shimmerAnim)
    }
}
