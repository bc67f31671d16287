/*
 * Shows a SkinSettingDialog for a skin that currently displays the new skin. It checks that the
 * switch offers to close it, that one click reports the flipped choice through the callback, and
 * that the click dismisses the dialog.
 */
package com.cytavel.platform.scan

import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.platform.scan.v2.skin.SkinSettingDialog
import com.cytavel.platform.scan.v2.skin.model.SkinEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.fragment.app.FragmentActivity

@RunWith(RobolectricTestRunner::class)
class SkinSettingDialogTest {
    @Test
    fun switchFlipsTheSkinChoiceAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The app theme is applied before the dialog is built, so its views inflate with the app's
        // styles.
        activity.setTheme(R.style.AppTheme)
        val changed = mutableListOf<Boolean>()
        val skin = SkinEntity(abNew = true, displayNewSkin = true)
        // changed records displayNewSkin of every entity passed to the callback; a lone false
        // proves exactly one call carrying the flipped value.
        val dialog = SkinSettingDialog(activity, 0) { changed += it.displayNewSkin }.bindAndShow(skin)
        val switch = dialog.findViewById<TextView>(R.id.switchTv)!!
        assertEquals(activity.getString(R.string.scan_skin_close), switch.text.toString())
        switch.performClick()
        assertEquals(listOf(false), changed)
        assertFalse(dialog.isShowing)
    }
}
