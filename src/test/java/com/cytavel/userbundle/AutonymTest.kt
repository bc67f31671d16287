/*
 * Drives the real-name certification screens under Robolectric against a local gateway. The tests
 * seed the gateway's state map with known identities, owner details and a face-check switch, then
 * read back what it recorded, such as certifiedName and faceOrders. setUp loads the account
 * actions and initialises the database, config centre and fetch layer. It also points the gateway
 * URL system property at standIn.url and stores a login token, so pages send requests as a
 * signed-in user. Completion is observed through a local broadcast whose int extra "k" is
 * collected in completed, so the tests assert result codes in arrival order.
 */
package com.cytavel.userbundle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserAccountActions
import com.cytavel.backend.waitUntil
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import android.widget.TextView
import com.cytavel.userbundle.business.autonym.system.AutonymActivity
import com.cytavel.userbundle.business.autonym.system.AutonymFastActivity
import com.cytavel.userbundle.business.identityinfo.UserIdentityInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AutonymTest {
    /**
     * Started when the test instance is built, and JUnit builds one instance per test method, so
     * each test gets its own gateway, which tearDown stops.
     */
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Seeded in setUp as the only known identity, mapped to the expected name; the tests submit it
     * with matching and non-matching names.
     */
    private val id = "11010519491231002X"
    /**
     * Result codes read from the broadcast extra "k" in arrival order, where -1 means the extra
     * was absent; a match is expected to add 0 and a wrong name 2.
     */
    private val completed = ArrayList<Int>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            completed.add(intent.getIntExtra("k", -1))
        }
    }

    @Before
    fun setUp() {
        UserAccountActions.load()
        DBHelper.init(app)
        ConfigCenterManager.init(app)
        FetchManager.getInstance().init(app)
        // Set before any page is built, so the requests the pages make land on standIn, whose
        // state the asserts read.
        System.setProperty("cytavel.gateway.url", standIn.url)
        // The token is kept in two places, the user accessor and FetchProxy's auth info, and
        // tearDown clears both so the next test starts signed out.
        DBAccessor.getInstance().getUserAccessor().updateLoginInfo("{\"token\":\"t\",\"guid\":\"u1\"}")
        FetchProxy.config.authInfo.token = "t"
        standIn.state["identities"] = mapOf(id to "张三")
        // Only the completion action is received, so completed holds nothing but certification
        // results.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("com.cytavel.userbundle.autonym.completed"))
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().getUserAccessor().clearToken()
    }

    // HMUIToast shows its text in a view of its own (or, in the background, a plain text toast).
    private fun lastToast() = ShadowToast.getLatestToast()?.let {
        (it.view as? android.widget.TextView)?.text?.toString()
            ?: android.widget.Toast::class.java.getDeclaredField("mText").apply { isAccessible = true }.get(it)?.toString()
    }

    // Created only: BaseActivity.onResume calls UMeng, whose jar does not verify on the JVM.
    private fun submit(name: String, idCard: String, openType: Int = AutonymFastActivity.OPEN_TYPE_NOTIFY): AutonymFastActivity {
        // Opens the fast form with callbackKey "k", fills name and ID, and clicks confirm. Local
        // validation shows its toast before this returns, while server answers arrive later and
        // are awaited with waitUntil.
        val intent = Intent(app, AutonymFastActivity::class.java).putExtra("openType", openType).putExtra("callbackKey", "k")
        val page = Robolectric.buildActivity(AutonymFastActivity::class.java, intent).create().get()
        page.findViewById<EditText>(R.id.nameEdt).setText(name)
        page.findViewById<EditText>(R.id.idCardEdt).setText(idCard)
        page.findViewById<android.view.View>(R.id.autonym_confirm_tv).performClick()
        return page
    }

    @Test
    fun matchingNameAndIdCertifyAndCloseTheForm() {
        val page = submit("张三", id)
        // The page closes only after the gateway accepts the pair, so the wait comes before the
        // state checks.
        waitUntil { page.isFinishing }
        assertTrue(page.isFinishing)
        // certifiedName is written by the gateway when it accepts a pair, so it shows the name
        // that was actually sent.
        assertEquals("张三", standIn.state["certifiedName"])
        assertEquals(listOf(0), completed)
    }

    /** Manual certification opened for a result (ID card interception on) carries the callback key to its form. */
    @Test
    fun manualCertificationForResultCarriesTheCallbackKey() {
        // Saved in the Platform module before the page is built and clicked, so the setting is
        // already in place when the manual entry is used.
        ConfigCenterManager.requireInstance().repository.saveModule("Platform", 1, mapOf("id_card_interception" to "true"))
        // Unlike submit, no openType extra is passed here, only callbackKey.
        val page = Robolectric.buildActivity(AutonymFastActivity::class.java, Intent(app, AutonymFastActivity::class.java).putExtra("callbackKey", "k")).create().get()
        page.findViewById<android.view.View>(R.id.person_autonym).performClick()
        // The !! fails the test if the started page carries no url extra.
        val url = shadowOf(page).nextStartedActivityForResult.intent.getStringExtra("url")!!
        // The url doubles as the failure message, so a mismatch shows the whole address.
        assertTrue(url, url.contains("callbackKey=k"))
    }

    @Test
    fun identityPageShowsTheOwnerAndOpensTheResetForm() {
        standIn.state["ownerName"] = "张三"
        // The ID card is seeded already masked, and the page is expected to show it unchanged.
        standIn.state["ownerIdCard"] = "110***002X"
        val page = Robolectric.buildActivity(UserIdentityInfoActivity::class.java).create().get()
        // Owner details arrive from the gateway after create, so the test waits for the name to
        // fill before reading both views.
        waitUntil { page.findViewById<TextView>(R.id.nameTv).text.isNotEmpty() }
        assertEquals("张三", page.findViewById<TextView>(R.id.nameTv).text.toString())
        assertEquals("110***002X", page.findViewById<TextView>(R.id.idCardNumTv).text.toString())
        page.findViewById<android.view.View>(R.id.resetTv).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(AutonymActivity::class.java.name, next.component!!.className)
        // Reset goes to AutonymActivity, not the fast form, with openType AUTONYM_RESET; a missing
        // extra reads as 0 and fails the compare.
        assertEquals(AutonymFastActivity.AUTONYM_RESET, next.getIntExtra("openType", 0))
    }

    @Test
    fun formRulesAndServerAnswers() {
        // An empty name is rejected locally with the autonym_name_empty text.
        submit("", id)
        assertEquals(app.getString(R.string.autonym_name_empty), lastToast())
        // This ID differs from id only in its last character and is rejected with the
        // autonym_carno_error text.
        submit("张三", "110105194912310021")
        assertEquals(app.getString(R.string.autonym_carno_error), lastToast())
        // Neither rejected form led to a completion broadcast.
        assertTrue("nothing sent for a bad form", completed.isEmpty())

        // A name that is not the one on record fails and says so.
        val wrong = submit("李四", id)
        // The wrong-name answer comes from the gateway, so the wait is on the broadcast, which
        // carries code 2.
        waitUntil { completed.isNotEmpty() }
        assertEquals(listOf(2), completed)
        assertNull(standIn.state["certifiedName"])
        // After a failed match the form stays open for another try.
        assertTrue(!wrong.isFinishing)

        // When the server asks for a face check (2018), a face order is requested for the ID (scene 3).
        standIn.state["faceRequired"] = true
        submit("张三", id)
        // faceOrders stays null until the gateway receives a face-order request.
        waitUntil { standIn.state["faceOrders"] != null }
        @Suppress("UNCHECKED_CAST")
        val order = (standIn.state["faceOrders"] as List<Map<String, Any?>>).single()
        assertEquals("3", order["scene"])
        assertEquals(id, order["cardNo"])
    }
}
