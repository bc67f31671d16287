/*
 * Tests the old scan activities under the program's CytaVelApplication. PlatformPureScanActivity
 * finishes either with the code it scanned or with the result that the manual page broadcasts to
 * it. PlatformScanActivity shows its cover and opens the manual entry page when the user chooses
 * to type a code. Results and started intents are read from each activity's Robolectric shadow.
 */
package com.cytavel.platform.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.majia.R
import com.cytavel.platform.scan.internal.autoscan.PlatformPureScanActivity
import com.cytavel.platform.scan.internal.autoscan.PlatformScanActivity
import com.cytavel.scancode.ScanCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The old scan pages on the absent OpenLockActivity: the pure page hands its code back, the platform page's cover. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class OldScanPageTest {

    @Test
    fun thePureScanPageHandsTheCodeBackUnderKeyCodeResult() {
        val page = Robolectric.buildActivity(PlatformPureScanActivity::class.java).setup().get()
        // A non-empty code finishes the page with RESULT_OK and the code under resultKey, and it
        // is also kept for getScanResult.
        page.onSuccess("K42")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("K42", shadowOf(page).resultIntent.getStringExtra(PlatformPureScanActivity.resultKey))
        assertEquals("K42", page.getScanResult())
    }

    @Test
    fun anEmptyCodeIsDroppedAndTheManualPagesBroadcastClosesWithItsResult() {
        val page = Robolectric.buildActivity(PlatformPureScanActivity::class.java).setup().get()
        // An empty code is ignored, and the page stays open.
        page.onSuccess("")
        assertTrue(!page.isFinishing)
        // The manual page's close broadcast goes through LocalBroadcastManager with the action
        // string exactly as spelled here; the Bundle under result.data becomes the extras of the
        // result Intent.
        LocalBroadcastManager.getInstance(page).sendBroadcast(Intent("broadcase_finish_scan_action")
            .putExtra("result.data", Bundle().apply { putString("code", "B7") }))
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // page is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
        assertEquals("B7", shadowOf(page).resultIntent.getStringExtra("code"))
    }

    @Test
    fun thePlatformPageInNewStyleShowsTheCoverFullScreenAndItsInputCodeOpensTheManualPage() {
        val page = Robolectric.buildActivity(PlatformScanActivity::class.java).setup().get()
        assertNotNull(page.findViewById<View>(R.id.coverView))
        // The test expects scanViewType 1 on this page.
        assertEquals(1, page.findViewById<ScanCodeView>(R.id.scan_code_view).scanViewType)
        page.onClickInputCode()
        val next = shadowOf(page).nextStartedActivityForResult
        assertEquals("com.cytavel.platform.scan.internal.manual.PlatformManualActivity", next.intent.component?.className)
        // The manual page is started for a result with request code 1.
        assertEquals(1, next.requestCode)
    }
}
