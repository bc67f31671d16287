/*
 * Checks that PhoneInfoUtils strips all whitespace from the device model and returns an empty MAC
 * address in this environment.
 */
package com.cytavel.identityverify

import android.os.Build
import com.cytavel.identityverify.util.PhoneInfoUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PhoneInfoUtilsTest {
    @Test
    fun modelLosesAllWhitespaceAndMacIsWithheldAfterApi28() {
        // Build.MODEL is overwritten by reflection with spaces at the start, middle and end, so "
        // Pixel 7 Pro " should become "Pixel7Pro".
        ReflectionHelpers.setStaticField(Build::class.java, "MODEL", " Pixel 7 Pro ")
        assertEquals("Pixel7Pro", PhoneInfoUtils.getModel())
        assertEquals("", PhoneInfoUtils.getMacAddress(RuntimeEnvironment.getApplication()))
    }
}
