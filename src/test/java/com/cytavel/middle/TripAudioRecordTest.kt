package com.cytavel.middle

import android.app.Application
import android.content.Intent
import android.media.MediaRecorder
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.ObjectStorageStandIn
import com.cytavel.backend.SafetyActions
import com.cytavel.bundlelibrary.util.BroadcastUtils
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.middle.securitycenter.SecurityCenterModule
import com.cytavel.middle.securitycenter.audiorecord.AudioRecordService
import com.cytavel.middle.securitycenter.audiorecord.AudioRecorder
import com.cytavel.middle.securitycenter.audiorecord.SCAudioListener
import com.cytavel.middle.securitycenter.audiorecord.SCAudioManager
import com.cytavel.middle.securitycenter.entity.AudioIntent
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.startup.TaskDispatcher
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

// The upload client is built once a process, on the endpoint set then: the upload that reaches the storage runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class TripAudioRecordTest {
    private val standIn = GatewayStandIn().start()
    private lateinit var app: Application
    /**
     * Filled by the listener below, in the order the callbacks arrive.
     */
    private val events = mutableListOf<String>()
    private val listener = object : SCAudioListener {
        override fun onRecordStart(orderId: String) { events.add("start $orderId") }
        override fun onRecordStop(orderId: String) { events.add("stop $orderId") }
        override fun onUploadFail(orderId: String?, errorCode: Int, errorMsg: String) { events.add("fail $orderId $errorCode") }
        // The title comes before the order id, so a title of "reported" gives "reported o1".
        override fun onUploadComplete(orderId: String, title: String?, content: String?) { events.add("$title $orderId") }
    }
    /**
     * Stays null until the first intent is delivered, and is destroyed in tearDown if set.
     */
    private var service: ServiceController<AudioRecordService>? = null

    @Before
    fun setUp() {
        SafetyActions.load()
        app = RuntimeEnvironment.getApplication()
        com.blankj.utilcode.util.Utils.init(app)
        DBHelper.init(app)
        // Stores user u1 with token t1 in the local database, the same token FetchProxy sends
        // below.
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"userId\":\"u1\",\"token\":\"t1\"}")
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t1"
        SCAudioManager.addListener(listener)
    }

    @After
    fun tearDown() {
        SCAudioManager.removeListener(listener)
        service?.destroy()
        standIn.stop()
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().userAccessor.clearToken()
    }

    // The OSS client retries a failed upload five times before it gives up.
    private fun idle(until: () -> Boolean) {
        // The long limit covers an upload that fails only after retrying.
        val end = System.currentTimeMillis() + 60000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Hands the next started service intent to the recording service, as the system would. */
    private fun deliverServiceIntent() {
        var intent: Intent? = null
        // nextStartedService removes the intent from the queue while also capturing it.
        idle { shadowOf(app).nextStartedService?.also { intent = it } != null }
        // The first delivery builds and creates the service. Later ones reuse the controller, so
        // stop reaches the instance that is recording.
        service = service?.withIntent(intent)?.startCommand(0, 0)
            ?: Robolectric.buildService(AudioRecordService::class.java, intent).create().startCommand(0, 0)
    }

    /** The segments still waiting for upload: order, fragment index and file path. */
    private fun kept(): List<Triple<String, Int, String>> =
        android.database.sqlite.SQLiteDatabase.openDatabase(app.getDatabasePath("sc_audio_record.db").path, null, 0).use { db ->
            db.rawQuery("SELECT orderId, fragmentIndex, path FROM audio_record WHERE uploadStatus = 0", null).use { c ->
                generateSequence { if (c.moveToNext()) Triple(c.getString(0), c.getInt(1), c.getString(2)) else null }.toList()
            }
        }

    /** [sound] is what the microphone gives; Robolectric's recorder writes nothing to the segment file. */
    private fun recordAndStop(sound: String? = null) {
        SCAudioManager.startRecord(app, AudioIntent("o1", null, 2, 1, "1003"))
        deliverServiceIntent()
        idle { "start o1" in events }
        // Moves the looper's clock one second so the recording has a length.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the recording lasts a second
        // runCatching covers the time before the database or table exists, when the query throws.
        idle { runCatching { kept().isNotEmpty() }.getOrDefault(false) } // the segment is in the table
        // Gives the single kept segment file the content the upload should carry.
        if (sound != null) File(kept().single().third).writeText(sound)
        SCAudioManager.stopRecord(app)
        deliverServiceIntent()
        // Three events are expected: start, stop and the upload result, whether success or
        // failure.
        idle { events.size == 3 }
    }

    @Test
    fun aRecordedSegmentIsStoredThenReported() {
        val storage = ObjectStorageStandIn().start()
        // The storage endpoint is set before the first upload in the process, which is why this
        // test runs first by name.
        System.setProperty("cytavel.oss.endpoint", storage.url)
        // The token's expiration is an hour ahead, so it is still valid during the upload.
        standIn.state["ossToken"] = mapOf("accessKeyId" to "id1", "accessKeySecret" to "secret1", "securityToken" to "sts1",
            "expiration" to System.currentTimeMillis() + 3600_000)
        TaskDispatcher.create(app, false) // as the start does: the report reads the segment's volume through it
        recordAndStop("trip sound")
        storage.stop()
        assertEquals(listOf("start o1", "stop o1", "reported o1"), events)
        val report = (standIn.state["audioReports"] as List<*>).single() as Map<*, *>
        // The stored object key is the bucket prefix followed by the ossPath given in the report.
        assertEquals("trip sound", String(storage.objects["avenger-safe-data/${report["ossPath"]}"]!!))
        // After a successful upload no rows remain with uploadStatus 0.
        assertTrue(kept().isEmpty())
    }

    @Test
    fun aRecordingStoppedBeforeItsStartIsSentNeverStarts() {
        // Drains the looper first, so that the loop below can detect the start's newly posted
        // work.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        SCAudioManager.startRecord(app, AudioIntent("o1", null, 2, 1, "1003"))
        val end = System.currentTimeMillis() + 60000 // the config came when the start waits for the main thread
        // Waits until the start has posted work to the main thread, so the stop is issued while
        // that work is still pending.
        while (shadowOf(android.os.Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        SCAudioManager.stopRecord(app)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Only the stop reaches the service; the start's intent is never sent.
        val actions = generateSequence { shadowOf(app).nextStartedService }.map { it.getIntExtra(AudioRecordService.ACTION_EXTRA, -1) }
        assertEquals(listOf(AudioRecordService.ACTION_STOP), actions.toList())
    }

    @Test
    fun aStoppedRecordingIsKeptWhileItsUploadFails() {
        recordAndStop()
        // No storage endpoint answers in this test, so the upload fails with code -2000 and the
        // listener is told.
        assertEquals(listOf("start o1", "stop o1", "fail o1 -2000"), events)
        val (order, index, path) = kept().single()
        assertEquals("o1", order)
        // The first segment of a recording has fragment index 1.
        assertEquals(1, index)
        assertTrue(File(path).exists())
        // the stop's status report goes out after the start's
        idle { (standIn.state["recordStatus"] as Map<*, *>?)?.get("o1") == "0" }
        assertEquals("0", (standIn.state["recordStatus"] as Map<*, *>)["o1"])
    }

    @Test
    fun theLastFileOfASplitRecordingIsReportedWithItsOwnLength() {
        var split = false
        var finished = -1
        // Drives AudioRecorder directly, with no service or manager involved.
        AudioRecorder.listener = object : AudioRecorder.RecordListener {
            override fun onRecordStarted(startTime: Long, filePath: String?) {}
            override fun onRecordFinished(filePath: String?, duration: Int) { finished = duration }
            override fun onRecordError(filePath: String?, code: Int, msg: String?) {}
            override fun onRecordSplit(startTime: Long, oldFilePath: String?, oldFileDuration: Int, filePath: String?, fileIndex: Int, splitTime: Long) { split = true }
        }
        AudioRecorder.start()
        idle { AudioRecorder.isRecording() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the first file reaches its limit
        // Simulates the recorder reporting its maximum duration, which splits off a new file.
        AudioRecorder.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0)
        idle { split }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the second file lasts a second
        AudioRecorder.stop()
        idle { finished >= 0 }
        AudioRecorder.listener = null
        // Only the second file is counted. Its duration lies from 1000 up to but not including
        // 5000, so it excludes the five seconds before the split.
        assertTrue("$finished", finished in 1000 until 5000)
    }

    @Test
    fun theSecurityModuleHandsTheServersCheckPushToTheRecordingService() {
        // The module's lazy initialisation registers what receives the broadcast below.
        SecurityCenterModule().onLazyInitialize(app, null)
        // A push with notify code 7001 and a body carrying checkUploadId 5.
        app.sendBroadcast(Intent(BroadcastUtils.ACTION_TCP_NOTIFY)
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyCode", "7001")
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyBody", "{\"checkUploadId\":5}"))
        var intent: Intent? = null
        idle { shadowOf(app).nextStartedService?.also { intent = it } != null }
        // The push becomes a service intent with the check-upload action and the id 5 as a Long
        // extra.
        assertEquals(AudioRecordService.ACTION_CHECK_UPLOAD, intent!!.getIntExtra(AudioRecordService.ACTION_EXTRA, -1))
        assertEquals(5L, intent!!.getLongExtra(AudioRecordService.CHECK_UPLOAD_ID_EXTRA, -1))
    }
}
