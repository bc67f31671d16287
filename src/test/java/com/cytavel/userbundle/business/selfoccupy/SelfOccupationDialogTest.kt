/*
 * Robolectric test of SelfOccupationDialogExecute.showOccupyWarning, checking which dialog, if
 * any, each bikeOccupyWarnType produces. texts walks a view tree depth first and collects the text
 * of every TextView. shownTexts applies texts to the decor view of the latest dialog Robolectric
 * recorded.
 */
package com.cytavel.userbundle.business.selfoccupy

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.platform.accountinfo.useraccount.model.UserAccountInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SelfOccupationDialogTest {

    /**
     * Children are visited in index order; views that are neither TextView nor ViewGroup add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shownTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun theWarnTypePicksTheDialog() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SelfOccupationDialogExecute.showOccupyWarning(activity, UserAccountInfo().apply { bikeOccupyWarnType = 0 })
        // Type 0 shows nothing: no dialog has been recorded yet, so the latest one is null.
        assertNull(ShadowDialog.getLatestDialog())

        SelfOccupationDialogExecute.showOccupyWarning(activity, UserAccountInfo().apply {
            bikeOccupyWarnType = 2
            bikeOccupyWarn = "3天后解冻"
        })
        // Type 2 ends one of its texts with the bikeOccupyWarn value.
        assertTrue(shownTexts().any { it.endsWith("3天后解冻") })
        assertTrue("我知道了" in shownTexts())

        // A missing warn text fills the message with nothing rather than "null".
        SelfOccupationDialogExecute.showOccupyWarning(activity, UserAccountInfo().apply { bikeOccupyWarnType = 2 })
        assertTrue(shownTexts().none { it.contains("null") })

        SelfOccupationDialogExecute.showOccupyWarning(activity, UserAccountInfo().apply { bikeOccupyWarnType = 3 })
        assertTrue("账户已永久冻结" in shownTexts())
        // Type 3 is expected to offer exactly two buttons, counted by their two texts.
        assertEquals(2, shownTexts().count { it == "我知道了" || it == "查看详情" })
    }
}
