/*
 * Robolectric tests of SyncChannelCmdManager delivering commands by three routes: a TCP broadcast,
 * an IM command message, and paged pulls from the gateway inbox. setUp signs user "u1" in through
 * the database and FetchProxy and points the gateway URL at the standIn. Each test registers a
 * receiver that records the syncIds handed to it, then reads acks, pull counts and the saved sync
 * id from the standIn state and SPUtils. The rules checked are: a repeated push is taken once, IM
 * pushes older than 60 s are dropped, one pull run stops after 11 pages, a failed pull is retried
 * three times, and the module syncs only once.
 */
package com.cytavel.vehicle

import android.content.Intent
import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.VehicleActions
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.imbundle.ImManager
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.vehicle.pull.model.SyncInboxDTO
import io.rong.imlib.model.Message
import io.rong.message.CommandMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncChannelCmdTest {
    /**
     * A getter, so the application is fetched on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val standIn = GatewayStandIn().start()
    private val received = ArrayList<Long>()
    /**
     * Part of each receiver key, so receivers registered by different tests never share a key.
     */
    private val key = System.nanoTime()

    @Before
    fun setUp() {
        VehicleActions.load()
        Utils.init(app)
        DBHelper.init(app)
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"userId\":\"u1\",\"token\":\"t1\"}")
        ConfigCenterManager.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t1"
    }

    @After
    fun tearDown() {
        standIn.stop()
        DBAccessor.getInstance().userAccessor.clearToken()
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().userAccessor.clearToken()
    }

    /**
     * Each delivery appends its syncId to received in arrival order.
     */
    private fun receiver(biz: String, cmd: String) = SyncChannelCmdManager.registerCmdReceiver(biz, cmd, object : CmdReceiver {
        override val receiverKey = "test-$biz-$cmd-$key"
        override fun onReceive(syncInboxDTO: SyncInboxDTO) { received.add(syncInboxDTO.syncId) }
    })

    private fun waitUntil(done: () -> Boolean) {
        // Each of the 110 consumption acks resumes on the main looper, one per step: a loaded machine needs the time.
        val end = System.currentTimeMillis() + 30000
        // Polls for up to 30 s, idling the main looper between 10 ms sleeps. On timeout it returns
        // quietly, so the asserts that follow report the failure.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * One inbox entry for bizCode "push", with sendTime defaulting to 0.
     */
    private fun entry(syncId: Long, sendTime: Long = 0) =
        mapOf("syncId" to syncId, "cmdName" to "cmd", "bizCode" to "push", "syncType" to 1, "sendTime" to sendTime)

    @Test
    fun tcpPushIsAckedOnArrivalAndConsumptionAndTakenOnce() {
        // Only this test registers the TCP broadcast receiver.
        SyncChannelCmdManager.tcpMessageReceiver.register(app)
        receiver("push", "cmd")
        val push = Intent("com.talrelia.cksocketkit.socketmanager.action_tcp_notify")
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyCode", "4697")
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyBody", "{\"syncId\":101,\"syncType\":1,\"bizCode\":\"push\",\"cmdName\":\"cmd\"}")
        app.sendBroadcast(push)
        // The second broadcast is sent only after 101's ack has reached "30", the later of its two
        // acks.
        waitUntil { VehicleActions.acks(standIn.state)[101L] == "30" }
        app.sendBroadcast(push)
        // The condition sleeps 300 ms and is then true: one pause and a final idle that give a
        // second delivery time to show up.
        waitUntil { Thread.sleep(300); true }
        // The same syncId sent twice reaches the receiver once, and its ack stays "30".
        assertEquals(listOf(101L), received)
        assertEquals("30", VehicleActions.acks(standIn.state)[101L])
    }

    @Test
    fun imPushOlderThan60sIsDroppedAndANewerOneDelivered() {
        receiver("push", "cmd")
        val now = System.currentTimeMillis()
        fun im(syncId: Long, sendTime: Long) = ImManager.onMessageReceived(Message(CommandMessage("sync",
            "{\"syncId\":$syncId,\"syncType\":1,\"bizCode\":\"push\",\"cmdName\":\"cmd\",\"sendTime\":$sendTime}")))
        // 61 s old is past the 60 s limit and dropped, while 59 s old is delivered.
        im(201, now - 61_000)
        im(202, now - 59_000)
        waitUntil { received.isNotEmpty() }
        assertEquals(listOf(202L), received)
    }

    @Test
    fun pullTakesAtMostElevenPagesAcksThemAndKeepsLastSyncIdPerUser() {
        receiver("pull", "cmd")
        // 115 entries, 1001 to 1115, all with bizCode "pull".
        VehicleActions.inbox(standIn.state).addAll((1001L..1115L).map { entry(it) + ("bizCode" to "pull") })
        SyncChannelCmdManager.getSyncChannelCmd()
        SyncChannelCmdManager.getSyncChannelCmd() // within 1000 ms: dropped
        waitUntil { received.size >= 110 && VehicleActions.acks(standIn.state)[1110L] == "30" }
        // 11 pulls deliver 1001 to 1110, which is 110 entries. 1110 is saved under "u1-syncId",
        // and 1111 to 1115 are never acked.
        assertEquals((1001L..1110L).toList(), received)
        assertEquals(11, standIn.state["syncPulls"])
        assertEquals(1110L, SPUtils.getInstance("sync_cmd").getLong("u1-syncId"))
        assertEquals(null, VehicleActions.acks(standIn.state)[1111L])
    }

    @Test
    fun failingPullIsRetriedThreeTimes() {
        // 10 failures outlast the retries: one pull plus three retries makes 4, and the 300 ms
        // pause checks that no fifth pull follows.
        standIn.state["syncPullFailures"] = 10
        SyncChannelCmdManager.getSyncChannelCmd()
        waitUntil { (standIn.state["syncPulls"] as? Int ?: 0) >= 4 }
        Thread.sleep(300)
        assertEquals(4, standIn.state["syncPulls"])
    }

    @Test
    fun moduleSyncsOnceAfterTheHomePageLoads() {
        val module = SyncChannelCmdModule()
        // Two home-page loads and a configuration update still give a single pull.
        module.afterHomePageLoad(app)
        module.afterHomePageLoad(app)
        module.asyncUpdateConfiguration(app)
        waitUntil { (standIn.state["syncPulls"] as? Int ?: 0) >= 1 }
        Thread.sleep(300)
        assertEquals(1, standIn.state["syncPulls"])
    }
}
