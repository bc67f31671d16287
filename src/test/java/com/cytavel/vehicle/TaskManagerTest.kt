/*
 * Tests drive a TaskManagerFragment for page "home", hosted in a bare AppCompatActivity. Page
 * messages arrive through a TCP-notify broadcast that SyncChannelCmdManager's receiver picks up.
 * Each test then checks which dialog or blocking fragment appears and which touch reports land in
 * the GatewayStandIn state. setUp points the gateway url at standIn and signs in with token "t1"
 * in both the stored login and FetchProxy; tearDown undoes both. The message path runs off the
 * test thread, so tests poll with waitUntil until the reports are present.
 */
package com.cytavel.vehicle

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.Utils
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.VehicleActions
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.vehicle.dialog.BlockStyleNotDialog
import com.cytavel.vehicle.dialog.BlockStyleNotDialogOne
import com.cytavel.vehicle.dialog.SimpleMiddleDialog
import com.cytavel.vehicle.fragment.BlockStyleFragment
import com.cytavel.vehicle.fragment.BlockStyleFragmentOne
import com.cytavel.vehicle.ubt.UBTParam
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskManagerTest {
    /**
     * A getter rather than a stored value, so every use reads the application Robolectric made for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit 4 builds a new test instance per test method, so each test starts its own standIn here
     * and stops it in tearDown.
     */
    private val standIn = GatewayStandIn().start()
    /**
     * Receives every fragment passed to the block-style callback set in host; the first test
     * expects exactly one.
     */
    private val blocking = ArrayList<BlockStyleFragment?>()

    @Before
    fun setUp() {
        VehicleActions.load()
        Utils.init(app)
        DBHelper.init(app)
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"userId\":\"u1\",\"token\":\"t1\"}")
        ConfigCenterManager.init(app)
        FetchManager.getInstance().init(app)
        // Sends the app's gateway requests to standIn's url, which is how standIn.state comes to
        // hold the touch reports the tests assert on.
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t1"
    }

    @After
    fun tearDown() {
        standIn.stop()
        // Both tokens are cleared so the next test is signed in only by its own setUp.
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().userAccessor.clearToken()
    }

    /**
     * Polls for up to 10000 ms. Each round advances the main looper by 50 ms of virtual time and
     * sleeps 20 ms of real time so work on other threads can finish. The final idle runs whatever
     * was posted last. A timeout does not fail here; the assertions that follow do.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Builds one page message. bizCode defaults to "h001" and permission to 0, and each message
     * has a single "OK" button with an empty url.
     */
    private fun message(id: String, blockStyle: Int, template: String, bizCode: String = "h001", permission: Int = 0) = mapOf(
        "msgId" to id, "msgBizCode" to bizCode, "templateStyle" to template, "blockStyle" to blockStyle, "permission" to permission,
        "contentData" to mapOf("mainTitle" to "title $id", "content" to "", "buttonMenus" to listOf(mapOf("showData" to "OK", "url" to ""))))

    /** The page's messages come down the sync channel (a TCP push) as the hitch/pageMessage command. */
    private fun push(syncId: Long, vararg messages: Map<String, Any?>) {
        // The receiver is registered before every broadcast, and the body lists the messages under
        // syncContent's "home" key, the page the fragment was made for.
        SyncChannelCmdManager.tcpMessageReceiver.register(app)
        val body = JsonUtils.toJson(mapOf("syncId" to syncId, "bizCode" to "hitch", "cmdName" to "pageMessage",
            "syncType" to 1, "syncContent" to mapOf("home" to messages.toList())))
        app.sendBroadcast(Intent("com.talrelia.cksocketkit.socketmanager.action_tcp_notify")
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyCode", "4697")
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyBody", body))
    }

    /**
     * setup() takes the activity through create, start and resume. The parent fragment manager and
     * block-style callback are set before the add, and commitNow attaches the fragment
     * synchronously, so it is listening before any push.
     */
    private fun host(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = TaskManagerFragment.newInstance("home", UBTParam("hitch", "home"), DialogManagerParams())
        fragment.setParentFragmentManager(activity.supportFragmentManager)
        fragment.setBlockStyleCallback { blocking.add(it) }
        activity.supportFragmentManager.beginTransaction().add(fragment, "task").commitNow()
        return activity
    }

    /**
     * Null until some BlockStyleNotDialog among the activity's fragments reports that it is
     * showing.
     */
    private fun shownDialog(activity: AppCompatActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<BlockStyleNotDialog>().firstOrNull { it.isDialogShowing() }

    @Test
    fun pageMessagesShowAsDialogThenBlockingFragmentWithReports() {
        val activity = host()
        // 201 is never shown; the 101 dialog comes first, its confirm lets the blocking 001 fragment follow.
        push(7001, message("m0", 1, "201"), message("m1", 1, "101"), message("m2", 0, "001"))
        // The first showing dialog is expected to be BlockStyleNotDialogOne, the one for m1's
        // template "101".
        waitUntil { shownDialog(activity) != null }
        val dialog = shownDialog(activity)
        assertTrue(dialog is BlockStyleNotDialogOne)
        dialog!!.requireView().findViewById<TextView>(R.id.tvConfirm).performClick()
        // Three things must all have arrived: a blocking fragment, a touch operation, and status 2
        // for m1.
        waitUntil { blocking.isNotEmpty() && VehicleActions.list(standIn.state, "touchOperations").isNotEmpty() &&
            VehicleActions.map(standIn.state, "touchStatuses")["m1"] == 2 }

        assertTrue(blocking.single() is BlockStyleFragmentOne)
        // Confirming is reported as operationType 1 with buttonType 0, for m1 and its bizCode.
        assertEquals(mapOf("msgId" to "m1", "operationType" to 1, "msgBizCode" to "h001", "buttonType" to 0),
            VehicleActions.list(standIn.state, "touchOperations").single())
        assertEquals(2, VehicleActions.map(standIn.state, "touchStatuses")["m1"])
    }

    @Test
    fun otherTemplatesPickTheDialogByBizCodeAndHeldPermissionsAreSkipped() {
        val activity = host()
        // Fine location is granted and the GPS provider enabled, so m3's permission 1 counts as
        // held.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(android.location.LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        // m3 asks for location, which is held: it is marked 1 and never shown; h011 opens the middle dialog.
        push(7002, message("m3", 1, "101", permission = 1), message("m4", 1, "301", bizCode = "h011"))
        waitUntil { shownDialog(activity) != null }

        assertTrue(shownDialog(activity) is SimpleMiddleDialog)
        // Closing the middle dialog is reported below as operationType 0.
        shownDialog(activity)!!.requireView().findViewById<android.view.View>(R.id.closeIcon).performClick()
        // The status map must hold two entries, one for m3 and one for m4.
        waitUntil { VehicleActions.list(standIn.state, "touchOperations").isNotEmpty() && VehicleActions.map(standIn.state, "touchStatuses").size == 2 }
        assertEquals(1, VehicleActions.map(standIn.state, "touchStatuses")["m3"])
        assertEquals(mapOf("msgId" to "m4", "operationType" to 0, "msgBizCode" to "h011", "buttonType" to 0),
            VehicleActions.list(standIn.state, "touchOperations").single())
    }
}
