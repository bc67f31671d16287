/*
 * Covers sign-out and token-expiry handling. Before each test a login record with guid, token and
 * mobile is stored in the database. LogoutCommandImpl clears it, calls its callback and sends a
 * local logout broadcast. Presenters send failure messages to a recording ErrorMessageView, and
 * only a must-login presenter reacts to an invalid token by clearing it and opening the login
 * screen. A destroyed presenter stays silent.
 */
package com.cytavel.bundlelibrary

import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommand
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.networking.http.core.HiResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    /**
     * A getter, so every use reads the current Robolectric application rather than one captured
     * when the test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val errors = mutableListOf<String>()
    /**
     * Every message a presenter shows is appended to errors, so the tests compare the exact order
     * of messages.
     */
    private val view = ErrorMessageView { errors.add(it) }

    @Before
    fun signIn() {
        DBHelper.init(app)
        // Each test starts signed in with token "t1", guid "g1" and the mobile "138".
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"guid\":\"g1\",\"token\":\"t1\",\"mobile\":\"138\"}")
    }

    @Test
    fun logoutForgetsTheUserAndTellsTheAppThenTheCaller() {
        val events = mutableListOf<String>()
        val receiver = LoginOrOutReceiver().apply {
            setOnLoginOrOutListener(object : LoginOrOutReceiver.OnLoginOrOutListener {
                override fun onLoginSuccess() { events.add("login") }
                override fun onLogoutSuccess() { events.add("logout") }
            })
        }
        // The receiver listens on the local broadcast manager for the logout action, so it records
        // "logout" only when that broadcast is delivered.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("com.cytavel.logout.action"))

        LogoutCommandImpl(app, object : LogoutCommand.Callback {
            override fun onLogoutFinish() { events.add("finish") }
        }).execute()
        // Local broadcasts are delivered through the main looper; idling it is what lets "logout"
        // reach the list.
        shadowOf(Looper.getMainLooper()).idle()

        val user = DBAccessor.getInstance().userAccessor
        assertNull(user.token)
        assertNull(user.userGuid)
        // The token and guid are gone, but the mobile stays as the last login account.
        assertEquals("138", user.lastLoginAccount)
        // The expected order puts the callback's "finish" ahead of the receiver's "logout".
        assertEquals(listOf("finish", "logout"), events)
    }

    @Test
    fun tokenErrorSendsAMustLoginPageToLoginButNotAnOpenPage() {
        // A plain presenter given the token-invalid code starts no activity and keeps the token.
        object : AbstractPresenter(app, view) {}.onApiFailed(HiResponse.CODE_TOKEN_INVALID, "x")
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("t1", DBAccessor.getInstance().userAccessor.token)

        val presenter = object : AbstractMustLoginPresenter(app, view) {}
        // A non-token failure only passes its message ("busy") to the view.
        presenter.onApiFailed(500, "busy")
        // The token-invalid code shows the "not logged in" string, clears the stored token and
        // opens the login screen.
        presenter.onApiFailed(HiResponse.CODE_TOKEN_INVALID, "x")

        assertEquals(listOf("busy", app.getString(R.string.user_not_login)), errors)
        assertNull(DBAccessor.getInstance().userAccessor.token)
        val login = shadowOf(app).nextStartedActivity
        // The login activity is matched by its class name as a string, without being imported.
        assertEquals("com.cytavel.userbundle.business.login.LoginActivity", login.component?.className)
        assertTrue(login.getBooleanExtra("isFromTokenInValid", false))
    }

    @Test
    fun aDestroyedPresenterReportsNothing() {
        val presenter = object : AbstractMustLoginPresenter(app, view) {}
        // After onDestroy, neither a failure nor the not-logged-in path reaches the view or starts
        // an activity.
        presenter.onDestroy()
        presenter.onFailed(500, "busy")
        presenter.notLoginOrTokenInvalidError()
        assertTrue(errors.isEmpty())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
