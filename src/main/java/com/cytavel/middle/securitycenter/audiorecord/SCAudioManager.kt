package com.cytavel.middle.securitycenter.audiorecord

import android.app.Service
import android.content.Context
import android.content.Intent
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.middle.securitycenter.config.AudioConfigManager
import com.cytavel.middle.securitycenter.db.AudioRecordDBHelper
import com.cytavel.middle.securitycenter.db.AudioRecordEntity
import com.cytavel.middle.securitycenter.db.getAudioRecordsByPath
import com.cytavel.middle.securitycenter.db.insertAudioRecord
import com.cytavel.middle.securitycenter.db.updateAudioRecord
import com.cytavel.middle.securitycenter.entity.AudioIntent
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.GetTCPFeedbackRequest
import com.cytavel.middle.securitycenter.net.request.SubmitRecordRequest
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The trip recording of one order at a time: starts and stops [AudioRecordService], keeps each recorded segment in
 * [AudioRecordDBHelper] (grouped by order and recording start time) until the service has uploaded and reported it,
 * tells the server the record status and tells [SCAudioListener]s what happened.
 */
object SCAudioManager : CoroutineScope {

    override val coroutineContext = Dispatchers.IO + SupervisorJob()

    private val listeners = CopyOnWriteArrayList<SCAudioListener>()

    @Volatile
    private var audioIntent: AudioIntent? = null

    @Volatile
    private var pendingStart: Job? = null

    /** The order being recorded, null when nothing records. */
    val currentOrderGuid: String?
        @JvmName("currentOrderGuidValue") get() = audioIntent?.orderGuid

    /** The recording's start on the elapsed-realtime clock (a Chronometer base), null when nothing records. */
    val currentStartTime: Long?
        @JvmName("currentStartTimeValue") get() = AudioRecorder.currentTask?.startTime

    fun getCurrentOrderGuid(): String? = currentOrderGuid

    fun getCurrentStartTime(): Long? = currentStartTime

    fun getCurrentFilePath(): String? = AudioRecorder.currentTask?.filePath

    fun isRecording(): Boolean = AudioRecorder.isRecording()

    fun addListener(listener: SCAudioListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: SCAudioListener) {
        listeners.remove(listener)
    }

    fun startRecord(context: Context, intent: AudioIntent) {
        val app = context.applicationContext
        AudioRecordDBHelper.init(app)
        audioIntent = intent
        pendingStart?.cancel()
        pendingStart = launch {
            AudioConfigManager.getInstance().refresh()
            withContext(Dispatchers.Main) { sendAction(app, AudioRecordService.ACTION_START) }
        }
    }

    fun stopRecord(context: Context) {
        val intent = audioIntent ?: return
        pendingStart?.cancel()
        sendAction(context.applicationContext, AudioRecordService.ACTION_STOP)
        submitStatus(intent, STATUS_CLOSED)
    }

    /** Asks the service to upload and report what is left, answering the server's check [checkUploadId]. */
    fun checkUpload(context: Context, checkUploadId: Long) {
        AudioRecordDBHelper.init(context.applicationContext)
        context.startService(Intent(context, AudioRecordService::class.java)
            .putExtra(AudioRecordService.ACTION_EXTRA, AudioRecordService.ACTION_CHECK_UPLOAD)
            .putExtra(AudioRecordService.CHECK_UPLOAD_ID_EXTRA, checkUploadId))
    }

    private fun sendAction(context: Context, action: Int) {
        context.startService(Intent(context, AudioRecordService::class.java).putExtra(AudioRecordService.ACTION_EXTRA, action))
    }

    /** Tells the server that the current order records. */
    fun syncRecordStatus() {
        audioIntent?.let { submitStatus(it, STATUS_OPEN) }
    }

    /** Reports go out one at a time, in the order asked (a start's report never lands after its stop's). */
    private val statusReports = Mutex()

    private fun submitStatus(intent: AudioIntent, status: String) {
        launch(start = CoroutineStart.UNDISPATCHED) {
            statusReports.withLock {
                withContext(Dispatchers.IO) {
                    try {
                        SCRepo.submitRecordStatus(SubmitRecordRequest(intent.userType.toString(), intent.orderGuid, status, intent.sceneNo))
                    } catch (e: Exception) {
                        Logger.e("submit record status failed ${e.message}")
                    }
                }
            }
        }
    }

    fun onRecordCreated(startTime: Long, filePath: String?) {
        val intent = audioIntent ?: return
        launch { AudioRecordDBHelper.insertAudioRecord(newEntity(intent, startTime, startTime, 1, filePath ?: return@launch)) }
        listeners.forEach { it.onRecordStart(intent.orderGuid) }
    }

    suspend fun onRecordFileSwitch(
        startTimestamp: Long, oldFile: String?, oldDuration: Int, newFile: String?, fileIndex: Int, newSplitTimestamp: Long
    ) {
        val intent = audioIntent ?: return
        finishSegment(oldFile, oldDuration)
        if (newFile != null) AudioRecordDBHelper.insertAudioRecord(newEntity(intent, startTimestamp, newSplitTimestamp, fileIndex, newFile))
    }

    suspend fun onRecordStop(filePath: String?, duration: Int) {
        val intent = audioIntent ?: return
        audioIntent = null
        finishSegment(filePath, duration)
        listeners.forEach { it.onRecordStop(intent.orderGuid) }
    }

    suspend fun onRecordError(filePath: String?, code: Int, msg: String?) {
        val intent = audioIntent ?: return
        audioIntent = null
        finishSegment(filePath, 0)
        listeners.forEach { it.onRecordError(intent.orderGuid, code, msg ?: "") }
    }

    /** The segment's length is what the recorder measured since the file began. */
    private suspend fun finishSegment(path: String?, duration: Int) {
        if (path.isNullOrEmpty()) return
        AudioRecordDBHelper.getAudioRecordsByPath(path)?.let {
            it.duration = duration.toLong()
            AudioRecordDBHelper.updateAudioRecord(it)
        }
    }

    private fun newEntity(intent: AudioIntent, recordStart: Long, splitStart: Long, index: Int, path: String): AudioRecordEntity {
        val userId = DBAccessor.getInstance().getUserDBAccessor()?.getUserId()
        return AudioRecordEntity(
            userId = userId, orderId = intent.orderGuid, orderStatus = intent.orderStatus, roleType = intent.userType,
            path = path, ossPath = "audio/$userId/${intent.orderGuid}/${File(path).name}",
            recordStartTime = recordStart, splitStartTime = splitStart, fragmentIndex = index
        )
    }

    /** The recording of orderId was uploaded and reported; title/content is the server's word on it. */
    fun notifyRecordEvent(orderId: String?, title: String?, content: String?) {
        listeners.forEach { it.onUploadComplete(orderId ?: "", title, content) }
    }

    fun notifyRecordInfo(orderId: String?, code: Int, msg: String?) {
        listeners.forEach { it.onUploadFail(orderId, code, msg ?: "") }
    }

    /** The report of a server check failed with code/msg. */
    fun dispatchCheckUploadResult(checkUploadId: Long, records: List<AudioRecordEntity>, code: Int, msg: String?) {
        feedback(checkUploadId, records, mapOf("code" to code, "msg" to msg))
    }

    /** A server check ended with records reported (title/content) or with none (empty records). */
    fun dispatchCheckUploadFailure(checkUploadId: Long, records: List<AudioRecordEntity>, title: String?, content: String?) {
        feedback(checkUploadId, records, mapOf("title" to title, "content" to content))
    }

    private fun feedback(checkUploadId: Long, records: List<AudioRecordEntity>, extra: Map<String, Any?>) {
        val body = mapOf("checkUploadId" to checkUploadId, "uploaded" to records.size) + extra
        launch {
            try {
                SCRepo.submitTcpFeedback(GetTCPFeedbackRequest(records.firstOrNull()?.orderId, null, JsonUtils.toJson(body)))
            } catch (e: Exception) {
                Logger.e("check upload feedback failed ${e.message}")
            }
        }
    }

    private const val STATUS_OPEN = "1"
    private const val STATUS_CLOSED = "0"
}

/** The recorder failed: listeners learn it, the service leaves the foreground; segments recorded so far stay for upload (a length of 0 is measured from the file). */
internal suspend fun handleRecordError(record: String?, errorCode: Int, msg: String?, service: Service) {
    val orderId = SCAudioManager.getCurrentOrderGuid()
    SCAudioManager.onRecordError(record, errorCode, msg)
    withContext(Dispatchers.Main) {
        service.stopForeground(true)
    }
    Logger.e("record error $errorCode $msg ($orderId)")
}
