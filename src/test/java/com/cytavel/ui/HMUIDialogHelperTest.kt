/*
 * Checks the HMUI dialog builders on a 360 by 640 dp screen, with an AppCompat light theme set on
 * the host activity. Views in a shown dialog are found by tag: tag_content_text_view,
 * tag_content_edit_text_view, and tag_button_N numbered from 1 in the order the buttons were
 * added. The tests cover a button's own auto-dismiss setting, the back press on a non-cancelable
 * dialog, closing through dismiss3, a non-closeable image dialog and an input dialog's hint.
 */
package com.cytavel.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.HMUIDialogHelperV2
import com.cytavel.ui.app.dialog.IDialogContentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class HMUIDialogHelperTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .apply { setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }

    @Test
    fun buttonsCallTheirListenerAndCloseTheDialogUnlessToldNot() {
        val clicked = mutableListOf<String>()
        // On Builder02 the text passed to setTitle, Body, is what shows in the content text view.
        val dialog: HMUIAlertDialog = HMUIDialogHelper.Builder02(activity)
            .setMessage("Heading")
            .setTitle("Body")
            .setCancelable(false)
            .setButton(IDialogContentProvider.ButtonParams().apply {
                text = "Stay"
                type = 1
                // With auto dismiss off, this button runs its listener and leaves the dialog open,
                // while OK keeps the default and closes it after running its listener.
                setAutoDismiss(false)
                setClickListener { clicked.add("stay") }
            })
            .setButton(IDialogContentProvider.ButtonParams().apply {
                text = "OK"
                onclickListener = { clicked.add("ok") }
            })
            .build()
        dialog.show()

        assertEquals("Body", dialog.findViewByTag<android.widget.TextView>("tag_content_text_view")?.text.toString())
        dialog.findViewByTag<View>("tag_button_1")!!.performClick()
        assertTrue(dialog.isShowing)
        // setCancelable(false) keeps the dialog showing on a back press.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.findViewByTag<View>("tag_button_2")!!.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("stay", "ok"), clicked)
    }

    @Test
    fun aViewOfTheDialogClosesIt() {
        val dialog = HMUIDialogHelper.ContentViewBuilder(activity)
            .setContentView(View(activity).apply { tag = "mine" })
            .setButton(IDialogContentProvider.ButtonParams().apply { text = "x" })
            .build()
        dialog.show()
        assertTrue(dialog.findViewByTag<View>("mine") != null)
        // dismiss3 is given a button view, not the dialog, and still closes the dialog that view
        // belongs to.
        HMUIDialogHelper.dismiss3(dialog.findViewByTag<View>("tag_button_1")!!)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun anImageDialogMadeNotCloseableStaysOpenOnItsButton() {
        val dialog = HMUIDialogHelperV2.Builder06(activity)
            .setTitle("Title")
            .addButton(IDialogContentProvider.ButtonParams().apply { text = "OK" })
            .setCloseable(false)
            .create()
        dialog.show()
        // With setCloseable(false), the dialog stays open even when its only button is pressed.
        dialog.findViewByTag<View>("tag_button_1")!!.performClick()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun anInputDialogShowsItsHintAsAPlaceholder() {
        val dialog = HMUIDialogHelperV2.Builder11(activity).setInputHint("Your name").create()
        dialog.show()
        val input = dialog.findViewByTag<EditText>("tag_content_edit_text_view")!!
        assertEquals("Your name", input.hint?.toString())
        assertEquals("", input.text.toString())
    }
}
