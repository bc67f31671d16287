/*
 * Checks the manual code entry page and the scan cover view: typed spaces are dropped, the entered
 * code is returned as result data, and the cover falls back to the old skin when no skin config is
 * given.
 */
package com.cytavel.platform.scan

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import com.cytavel.majia.R
import com.cytavel.platform.scan.internal.manual.BaseManualActivity
import com.cytavel.platform.scan.v2.skin.ScanCoverSkinOldStrategy
import com.cytavel.platform.scan.v2.view.ScanCoverView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManualAndCoverTest {
    @Test
    fun manualCodeDropsSpacesAndFinishesWithResultData() {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName("com.cytavel.platform.scan.internal.manual.PlatformManualActivity") as Class<Activity>
        val activity = Robolectric.buildActivity(cls).setup().get() as BaseManualActivity
        val input = activity.findViewById<EditText>(R.id.inputEdit)
        // Appending text that contains a space leaves only the digits, so spaces are dropped as
        // they are typed.
        input.append("12 34")
        assertEquals("1234", input.text.toString())
        activity.finishWithResult(Bundle().apply { putString("code", "1234") })
        val shadow = shadowOf(activity)
        // finishWithResult is expected to set result code 4112 and to copy the Bundle's entries
        // into the result Intent as extras.
        assertEquals(4112, shadow.resultCode)
        assertEquals("1234", shadow.resultIntent.getStringExtra("code"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun coverWithoutSkinConfigUsesTheOldSkin() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A theme is set before the view is built; with no skin config given, the view takes
        // ScanCoverSkinOldStrategy.
        activity.setTheme(R.style.AppTheme)
        assertTrue(ScanCoverView(activity).strategy is ScanCoverSkinOldStrategy)
    }
}
