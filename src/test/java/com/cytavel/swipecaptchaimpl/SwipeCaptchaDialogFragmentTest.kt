/*
 * Checks that a tap on the captcha dialog's close area removes the fragment and reports failure
 * code 2001 with an empty message to the listener.
 */
package com.cytavel.swipecaptchaimpl

import androidx.fragment.app.FragmentActivity
import com.cytavel.majia.R
import com.cytavel.swipecaptchaimpl.listener.OnSwipeCaptchaListener
import com.cytavel.swipecaptchaimpl.view.SwipeCaptchaDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SwipeCaptchaDialogFragmentTest {
    @Test
    fun closeTapDismissesAndReportsFailure2001() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each failure is recorded as a code and message pair, so the assertion checks both values
        // and that onFail ran exactly once.
        val fails = mutableListOf<Pair<Int, String?>>()
        val dialog = SwipeCaptchaDialogFragment()
        dialog.setOnSwipeCaptchListener(object : OnSwipeCaptchaListener {
            override fun onSuccess() {}
            override fun onFail(code: Int, msg: String?) { fails += code to msg }
        })
        dialog.show(activity.supportFragmentManager)
        dialog.rootView.findViewById<android.view.View>(R.id.swipeDialogCloseRl)!!.performClick()
        // Runs the pending main-looper work so the dismissal and the listener call finish before
        // the assertions.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(2001 to ""), fails)
        assertFalse(dialog.isAdded)
    }
}
