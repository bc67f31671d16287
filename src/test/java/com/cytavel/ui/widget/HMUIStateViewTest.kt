/*
 * Checks that HMUIStateView hides each text view whose text is blank, including text of only
 * spaces, and hides the button row while no button has text. It also checks that a click on the
 * fill button, and not on the stroke button, reaches the fill listener.
 */
package com.cytavel.ui.widget

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cytavel.majia.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HMUIStateViewTest {

    @Test
    fun blankTextsHideTheirViewsAndTheFillButtonReachesItsListener() {
        val view = HMUIStateView(RuntimeEnvironment.getApplication())
        // No attributes: every text is blank, so title, description, both buttons and their row are gone.
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.titleTv).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.btnLl).visibility)

        view.setTitleText("暂无订单")
        view.setFillBtnText("去下单")
        // Text of only spaces counts as blank, so the description stays hidden.
        view.setDescText("   ")
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.titleTv).visibility)
        assertEquals("暂无订单", view.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.descTv).visibility)
        // Setting the fill button's text alone is enough to show the button row.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btnLl).visibility)

        var clicks = 0
        view.setOnFillBtnClickListener(object : HMUIStateView.OnFillBtnClickListener {
            override fun onClick() {
                clicks++
            }
        })
        view.findViewById<Button>(R.id.fillBtn).performClick()
        // The stroke button's click is not counted, so clicks ends at 1.
        view.findViewById<Button>(R.id.strokeBtn).performClick()
        assertEquals(1, clicks)
    }
}
