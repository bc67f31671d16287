/*
 * Checks small helpers against fixed values: MD5 hex digests, Base64 over a slice of a byte array,
 * part-by-part version comparison and the time window of the double-click listener. The click test
 * moves Robolectric's SystemClock forward, so no real waiting happens.
 */
package com.cytavel.bundlelibrary

import android.os.SystemClock
import android.view.View
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.view.NoDoubleClickListener
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.bundlelibrary.util.Base64
import com.cytavel.bundlelibrary.util.MD5Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun md5AndBase64GiveTheKnownValues() {
        // These are the standard MD5 digests of "abc" and of the empty string, in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5("abc"))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.encode(""))
        // A null input gives an empty string instead of throwing.
        assertEquals("", MD5Utils.md5(null))
        val bytes = "foobar".toByteArray()
        assertEquals("Zm9vYmFy", Base64.encode(bytes, 0, bytes.size))
        // Offset 1 and length 3 of "foobar" select "oob", which encodes to the four characters
        // given.
        assertEquals("b29i", Base64.encode(bytes, 1, 3))
    }

    @Test
    fun versionsCompareByNumberPerPart() {
        // Parts compare as numbers: 10 > 9, so "1.10.0" wins, though a plain string comparison
        // would put it first.
        assertEquals(1, AppUtils.compareVersion("1.10.0", "1.9.9"))
        // With an equal prefix, the version with an extra part is larger.
        assertEquals(-1, AppUtils.compareVersion("2.1", "2.1.1"))
        // "3.0" and "3" compare equal, so a missing trailing part counts the same as 0 here.
        assertEquals(0, AppUtils.compareVersion("3.0", "3"))
    }

    @Test
    fun aRepeatWithinTheWindowIsDropped() {
        var clicks = 0
        val listener = object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) { clicks++ }
        }
        val view = View(RuntimeEnvironment.getApplication())
        // A separate DoubleTapCheck is queried next to the listener. Its three methods are each
        // expected to agree with the listener at that moment.
        val check = DoubleTapCheck()
        listener.onClick(view)
        assertTrue(check.check())
        ShadowSystemClock.advanceBy(Duration.ofMillis(200))
        // 200 ms after the first click is still inside the window, so this click is dropped and
        // the count stays 1.
        listener.onClick(view)
        assertFalse(check.isValidClick())
        assertEquals(1, clicks)
        ShadowSystemClock.advanceBy(Duration.ofMillis(400))
        // 600 ms after the first click is outside the window, so the click passes and the count
        // reaches 2.
        listener.onClick(view)
        assertTrue(check.canClick())
        assertEquals(2, clicks)
    }
}
