/*
 * Follows sign-in from a blocked action to a saved account. requireLogin on a signed-out activity
 * starts LoginActivity and does not run its block. LoginCheckImpl.onLoginSuccess keeps the account
 * only when the LoginInfo has a token; it then closes the view, broadcasts ACTION_LOGIN locally,
 * and puts the token into FetchProxy and the user accessor. After that, requireLogin runs its
 * block at once and starts nothing. The @Before step resets the LocalBroadcastManager singleton by
 * reflection, and tearDown clears the FetchProxy token.
 */
package com.cytavel.userbundle

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.userbundle.business.login.check.ILoginCheck
import com.cytavel.userbundle.business.login.check.LoginCheckImpl
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.business.login.requireLogin
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginCheckTest {
    /**
     * Built with setup() as the host activity, and its application is the one the database is
     * initialised with.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun freshBroadcastManager() {
        // LocalBroadcastManager keeps the first test application it saw; start from a new one.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        FetchProxy.config.authInfo.token = null
    }

    @Test
    fun signingInKeepsTheAccountAndLetsLoginOnlyActionsThrough() {
        DBHelper.init(activity.application)
        val ran = ArrayList<String>()
        // Signed out, so the block is held back and the sign-in screen is started instead.
        activity.requireLogin { ran.add("first") }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(ran.isEmpty())

        val broadcasts = ArrayList<String>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts.add(intent.action!!)
            }
        }, IntentFilter(LoginOrOutReceiver.ACTION_LOGIN))
        // Counts calls to the view's finish, which shows whether a sign-in was accepted.
        var closed = 0
        val check = LoginCheckImpl(activity, object : ILoginCheck.View {
            override fun finish() {
                closed++
            }
        })
        // A record without a token is not a sign-in.
        check.onLoginSuccess(1, LoginInfo().apply { mobile = "13800000000" })
        assertEquals(0, closed)
        check.onLoginSuccess(1, LoginInfo().apply { token = "tk"; guid = "g1"; mobile = "13800000000" })
        assertEquals(1, closed)
        // Local broadcasts are delivered on the main looper, so it is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(LoginOrOutReceiver.ACTION_LOGIN), broadcasts)
        assertEquals("tk", FetchProxy.config.authInfo.token)
        assertEquals("tk", DBAccessor.getInstance().getUserAccessor().getToken())

        activity.requireLogin { ran.add("second") }
        // Only "second" appears, so the block held back before sign-in is never run afterwards.
        assertEquals(listOf("second"), ran)
        // No sign-in screen is started this time.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
