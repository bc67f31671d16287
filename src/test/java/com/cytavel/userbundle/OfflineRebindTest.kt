/*
 * Drives NewChangeBindMobileImpl.changeNewMobile against a local gateway through three outcomes in
 * one test. The outcome is chosen by the lists seeded in the gateway state: a number in
 * occupiedMobiles gets a warning dialog, and a number in rebindOnWeb opens a web page. Any other
 * number is bound, after which the view is closed and a new token is stored. The view records only
 * finish calls, and its other callbacks do nothing. setUp loads the sign-in actions, initialises
 * the database and fetch layer, points requests at standIn.url and initialises UserModule;
 * tearDown stops the gateway and clears the stored token.
 */
package com.cytavel.userbundle

import android.app.Activity
import android.os.Looper
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserLoginActions
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.userbundle.business.changemobile.bindmobile.IChangeBindMobile
import com.cytavel.userbundle.business.changemobile.bindmobile.NewChangeBindMobileImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Binding a number when the Alipay and the app's numbers differ: taken (7002), on the web (7003), done. */
@RunWith(RobolectricTestRunner::class)
class OfflineRebindTest {
    private val standIn = GatewayStandIn().start()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Counts view.finish calls; only the successful bind is expected to raise it.
     */
    private var finished = 0
    private val view = object : IChangeBindMobile.View {
        override fun finish() { finished++ }
        override fun showError(errorMessage: String?) {}
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun showMessage(message: String?) {}
    }

    @Before
    fun setUp() {
        UserLoginActions.load()
        DBHelper.init(activity.application)
        FetchManager.getInstance().init(activity.application)
        System.setProperty("cytavel.gateway.url", standIn.url)
        UserModule().initialize(activity.application, null)
    }

    @After
    fun tearDown() {
        standIn.stop()
        DBAccessor.getInstance().getUserAccessor().clearToken()
    }

    @Suppress("UNCHECKED_CAST")
    private fun bind(mobile: String) {
        (standIn.state.getOrPut("smsCodes") { HashMap<String, Any?>() } as MutableMap<String, Any?>)[mobile] = "246810"
        // Each call first registers 246810 as the number's SMS code in the gateway, so the code
        // passed here matches on every attempt.
        NewChangeBindMobileImpl(activity, view).changeNewMobile(mobile, "13900000000", "13700000000", "246810", "uid/1", false)
    }

    @Test
    fun takenNumberWarnsWebRebindOpensThePageElseTheNumberIsBound() {
        standIn.state["occupiedMobiles"] = listOf("13811111111")
        standIn.state["rebindOnWeb"] = listOf("13822222222")

        bind("13811111111")
        // The warning appears after the gateway answers, so the test waits for any dialog.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertNotNull(ShadowDialog.getLatestDialog())

        bind("13822222222")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val url = shadowOf(activity).nextStartedActivity.getStringExtra("url")!!
        // The uid uid/1 appears as uid%2F1, so query values in the page address are URL-encoded.
        assertTrue(url, url.contains("#/rebind") && url.contains("encryptUid=uid%2F1") && url.contains("mobilePhone=13822222222"))
        // Opening the web page does not close the view.
        assertEquals(0, finished)

        bind("13833333333")
        waitUntil { finished > 0 }
        assertEquals(1, finished)
        assertEquals("13833333333", standIn.state["boundMobile"])
        // The gateway's answer carries a token starting with token-offline, which is saved through
        // the user accessor.
        assertTrue(DBAccessor.getInstance().getUserAccessor().getToken()?.startsWith("token-offline") == true)
    }
}
