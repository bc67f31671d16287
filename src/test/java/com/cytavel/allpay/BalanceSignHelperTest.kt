/*
 * Shows the balance sign dialog with its content given as a JSON array of text pieces, then checks
 * the rendered spans. Pieces are taken in order until one has a colour that does not parse. Here
 * "a" is coloured #FF0000, "b" with its bad colour is kept as plain text, and "c" is dropped, so
 * the text reads "ab" with one colour span over 0..1.
 */
package com.cytavel.allpay

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.cytavel.allpay.paycomponent.helper.BalanceSignHelper
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BalanceSignHelperTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun dialogTextIsStyledUntilABadColour() {
        BalanceSignHelper(activity).showSignDialog(
            "Wallet",
            """[{"text":"a","color":"#FF0000","bold":true},{"text":"b","color":"bad"},{"text":"c"}]""",
            null, {}, { _, _ -> }, {}
        )
        // Idling lets the dialog show before ShadowDialog fetches the latest one.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as HMUIAlertDialog
        // The content view is found by its tag and its text read as Spanned to reach the spans.
        val text = dialog.findViewByTag<TextView>("tag_content_text_view")!!.text as Spanned
        assertEquals("ab", text.toString())
        val colours = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        assertEquals(listOf(0 to 1), colours.map { text.getSpanStart(it) to text.getSpanEnd(it) })
    }
}
