/*
 * Drives OyoAuthManager's auth-code request under Robolectric, with a signed-in gateway rule
 * loaded with UserCertActions. Each test attaches a bare Activity to a new manager and asks for a
 * code with the arguments "s1" and "base". A listener collects every answer into a list, so both
 * the order and the count of answers can be asserted. The consent dialog is reached through
 * ShadowDialog's latest dialog, so the wait for it to show must come before any click or back
 * press on it.
 */
package com.cytavel.userbundle.business.autonym

import android.app.Activity
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.UserCertActions
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
import com.cytavel.user.service.services.account.userinfo.listener.OnUserAuthCodeListener
import com.cytavel.userbundle.business.auth.oyoauth.OyoAuthManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OyoAuthTest {
    @get:Rule
    val gateway = SignedInGateway { UserCertActions.load() }

    @Test
    fun theCodeIsGivenOnlyAfterTheUserAllowsThePartner() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val results = ArrayList<Pair<Int, String>>()
        val listener = object : OnUserAuthCodeListener {
            override fun onResult(code: Int, msg: String) { results.add(code to msg) }
        }
        val manager = OyoAuthManager().apply { attachActivity(activity) }
        manager.getUserAuthInfo("s1", "base", listener)
        // The request gives no answer until the dialog is up, and the empty-list check below
        // proves that no code is sent before consent.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(emptyList<Pair<Int, String>>(), results)
        // Clicking the view labelled "同意授权" in the dialog's decor view gives consent; if findText
        // finds nothing, the !! throws before any assertion runs.
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "同意授权")!!.performClick()
        waitUntil { results.isNotEmpty() }
        // Exactly one answer is expected: code 0 with "code-s1-base", which is built from the two
        // arguments passed above.
        assertEquals(listOf(0 to "code-s1-base"), results)

        // Once allowed, the code comes without asking again.
        manager.getUserAuthInfo("s1", "base", listener)
        // No dialog is waited for here; the list growing to two answers shows that the second
        // request skipped consent.
        waitUntil { results.size == 2 }
        assertEquals(0 to "code-s1-base", results[1])
    }

    @Test
    fun backingOutOfTheDialogAnswersDeclined() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val results = ArrayList<Pair<Int, String>>()
        OyoAuthManager().apply { attachActivity(activity) }.getUserAuthInfo("s1", "base", object : OnUserAuthCodeListener {
            override fun onResult(code: Int, msg: String) { results.add(code to msg) }
        })
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Pressing back on the dialog declines, and the listener must get a single answer of code
        // 1001 with an empty message.
        ShadowDialog.getLatestDialog().onBackPressed()
        waitUntil { results.isNotEmpty() }
        assertEquals(listOf(1001 to ""), results)
    }
}
