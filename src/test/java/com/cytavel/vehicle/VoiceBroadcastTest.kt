/*
 * Tests push voice-broadcast node commands over the same TCP-notify broadcast, after
 * VoiceBroadcastModule.afterHomePageLoad has run on a bare activity. They then read the acks
 * GatewayStandIn keeps under "voiceAcks", along with the voice cache directory and the
 * VoiceBroadcastDatabase DAO. Setup matches TaskManagerTest and also sets the map SDK's privacy
 * flags. The cases are: voices played by TTS or from the database and acked, missing ones acked
 * -1, an unreadable push skipped, a file fetched from ObjectStorageStandIn, and a duplicate-id
 * insert refused.
 */
package com.cytavel.vehicle

import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.Utils
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.ObjectStorageStandIn
import com.cytavel.backend.VehicleActions
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.vehicle.vb.VBVoiceFileHelper
import com.cytavel.vehicle.vb.VoiceBroadcastModule
import com.cytavel.vehicle.vb.db.VoiceBroadcastDatabase
import com.cytavel.vehicle.vb.model.entity.VoiceFileEntity
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VoiceBroadcastTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val standIn = GatewayStandIn().start()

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
        // The navigation SDK's privacy-shown and privacy-agreed flags are set to true before the
        // voice module runs.
        com.amap.api.navi.NaviSetting.updatePrivacyShow(app, true, true)
        com.amap.api.navi.NaviSetting.updatePrivacyAgree(app, true)
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().userAccessor.clearToken()
    }

    /**
     * Reads the ack list kept in standIn.state under "voiceAcks".
     */
    private fun acks() = VehicleActions.list(standIn.state, "voiceAcks")

    /** The home page's voice module takes the pushed node's voices; after [count] acks the player ends its node. */
    private fun pushNodeVoices(voices: String, count: Int) {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        VoiceBroadcastModule().afterHomePageLoad(activity)
        SyncChannelCmdManager.tcpMessageReceiver.register(app)
        app.sendBroadcast(Intent("com.talrelia.cksocketkit.socketmanager.action_tcp_notify")
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyCode", "4697")
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyBody", """{"syncId":${System.nanoTime()},"syncType":1,
                "bizCode":"ph.voice.center","cmdName":"voice.broad.cast.cmd","syncContent":{"nodeCode":"pickup","traceId":"t9",
                "broadCastVoiceDtoList":$voices}}"""))
        val end = System.currentTimeMillis() + 15000
        while (acks().size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    @Test
    fun pushedNodeVoicesArePlayedByTtsOrFromTheCacheAndAcked() {
        val stale = File(VBVoiceFileHelper.getVoiceDir(app), "old.mp3").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 8 * 24 * 3600_000L) }
        // A database row for "cached" with its own tts text, so the type-2 voice "cached" is found
        // without any download.
        VoiceBroadcastDatabase.getDatabase(app).voiceFileDao().insertVoiceFiles(VoiceFileEntity().apply { voiceCode = "cached"; tts = "from the database" })
        // Four voices but only three acks are awaited; "old", with expireTime 1, is not among the
        // acks asserted below.
        pushNodeVoices("""[{"voiceCode":"v1","type":1,"tts":"12345678"},{"voiceCode":"cached","type":2},
            {"voiceCode":"gone","type":2},{"voiceCode":"old","type":1,"tts":"x","expireTime":1}]""", 3)
        assertFalse(stale.exists())
        // v1 (TTS) and cached are acked with res 1. "gone" is type 2 with no row or file, so it
        // gets -1.
        assertEquals(listOf("v1" to 1, "cached" to 1, "gone" to -1), acks().map { (it as Map<*, *>)["voiceCode"] to it["res"] })
        // Every ack carries the node's nodeCode and traceId from the push.
        assertTrue(acks().all { (it as Map<*, *>)["nodeCode"] == "pickup" && it["traceId"] == "t9" })
    }

    /** A node push whose content does not read is skipped yet acked as consumed; the next node is still played. */
    @Test
    fun anUnreadableNodePushIsConsumedAndSkipped() {
        // The voice list is a JSON string instead of an array, so no voice acks are awaited.
        pushNodeVoices("\"none\"", 0)
        pushNodeVoices("""[{"voiceCode":"v1","type":1,"tts":"12345678"}]""", 1)
        assertEquals("30", VehicleActions.acks(standIn.state).values.first())
        // The later, well-formed push is still played and acked.
        assertEquals("v1" to 1, acks().map { (it as Map<*, *>)["voiceCode"] to it["res"] }.first())
    }

    /** A voice file not on the device is got from the object storage with the gateway's credentials, kept, and played. */
    @Test
    fun aVoiceFileIsDownloadedKeptAndPlayed() {
        // ObjectStorageStandIn is the endpoint the download is expected to use, and the object's
        // key is the bucket name followed by the object name.
        val storage = ObjectStorageStandIn().start()
        System.setProperty("cytavel.oss.endpoint", storage.url)
        storage.objects["voice-bucket/vb/v2.mp3"] = "voice".toByteArray()
        // standIn answers with storage credentials whose expiration has not passed and a
        // bucketName that matches the stored key's prefix.
        standIn.state["voiceOssConfig"] = mapOf("accessKeyId" to "id1", "accessKeySecret" to "secret1", "securityToken" to "sts1",
            "expiration" to "2099-01-01T00:00:00Z", "bucketName" to "voice-bucket")
        // standIn's voice-file lookup maps v2 to the object name "vb/v2.mp3".
        VehicleActions.map(standIn.state, "voiceFiles")["v2"] = mapOf("voiceCode" to "v2", "type" to 2, "ossObjectName" to "vb/v2.mp3")
        val file = File(VBVoiceFileHelper.getVoiceDir(app), "vb_v2.mp3")
        // ShadowMediaPlayer needs media info registered for the path it will play. Here that is a
        // 100 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(100, 0))
        pushNodeVoices("""[{"voiceCode":"v2","type":2}]""", 1)
        storage.stop()
        assertEquals(listOf("v2" to 1), acks().map { (it as Map<*, *>)["voiceCode"] to it["res"] })
        assertEquals("voice", file.readText())
        // The downloaded file's row keeps the object name it was fetched by.
        assertEquals("vb/v2.mp3", VoiceBroadcastDatabase.getDatabase(app).voiceFileDao().findByVoiceCode("v2")?.ossObjectName)
    }

    /** A listed voice file whose id is already kept is refused as a plain insert, and the kept one stays. */
    @Test
    fun aListedVoiceFileWithAKeptIdIsRefused() {
        // The row with id 7 goes in through insertVoiceFiles; the list insert with the same id
        // must then throw.
        val dao = VoiceBroadcastDatabase.getDatabase(app).voiceFileDao()
        dao.insertVoiceFiles(VoiceFileEntity().apply { id = 7; voiceCode = "kept" })
        assertThrows(SQLiteConstraintException::class.java) {
            dao.insertVoiceFileList(listOf(VoiceFileEntity().apply { id = 7; voiceCode = "other" }))
        }
        // After the refused insert, the first row is still found under its own voiceCode with id
        // 7.
        assertEquals(7L, dao.findByVoiceCode("kept")?.id)
    }
}
