/*
 * Checks throttleClick's time window, driven by moving the Robolectric system clock, and checks
 * that the gone and visible extensions change the view they are called in scope of.
 */
package com.cytavel.support

import android.view.View
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.support.kotlin.extensions.visible
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {

    @Test
    fun throttleClickDropsASecondClickWithinItsWindow() {
        var runs = 0
        throttleClick { runs++ }
        // A call 100 ms after the first is dropped, but one a further 500 ms later runs, so the
        // window is longer than 100 ms and, counted from either earlier call, no longer than 600
        // ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100))
        throttleClick { runs++ }
        assertEquals(1, runs)
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        throttleClick { runs++ }
        assertEquals(2, runs)
    }

    @Test
    fun visibilityCallsReachTheViewInScope() {
        val view = View(RuntimeEnvironment.getApplication())
        view.apply { gone() }
        assertEquals(View.GONE, view.visibility)
        // visible is given the view explicitly as this, while gone takes the receiver from apply.
        view.run { visible(this) }
        assertEquals(View.VISIBLE, view.visibility)
    }
}
