/*
 * Shows the permission confirm dialog through the extension on AppCompatActivity. It finds the
 * title and content views by their tags, clicks "tag_button_2", and checks that only the
 * right-hand action ran and that the click dismissed the dialog.
 */
package com.cytavel.security

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.security.widget.showPermissionConfirmDialog
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SCDialogExtTest {
    @Test
    fun confirmDialogShowsTitleAndBodyAndRightButtonRunsPositiveAction() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(com.cytavel.majia.R.style.AppTheme)
        val clicks = mutableListOf<String>()
        // Arguments in order: title, content, left text, right text, a flag, left action, right
        // action. The result is cast to HMUIAlertDialog so its views can be found by tag.
        val dialog = activity.showPermissionConfirmDialog("Camera", "Needed to scan", "Later", "Allow", true,
            { clicks += "left" }, { clicks += "right" }) as HMUIAlertDialog
        assertEquals("Camera", dialog.findViewByTag<TextView>("tag_title_text_view")!!.text.toString())
        assertEquals("Needed to scan", dialog.findViewByTag<TextView>("tag_content_text_view")!!.text.toString())
        // "tag_button_2" is the button bound to the right-hand action, as the recorded "right"
        // shows.
        dialog.findViewByTag<View>("tag_button_2")!!.performClick()
        assertEquals(listOf("right"), clicks)
        assertFalse(dialog.isShowing)
    }
}
