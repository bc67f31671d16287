package com.cytavel.middle.securitycenter.audiorecord

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.cytavel.bundlelibrary.business.main.appresource.AppResourceHelper
import com.cytavel.bundlelibrary.notification.NotificationHelper
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.db.AudioRecordDBHelper
import com.cytavel.middle.securitycenter.db.AudioRecordEntity
import com.cytavel.middle.securitycenter.db.deleteEntityList
import com.cytavel.middle.securitycenter.db.getAudioRecordsByUserAndStatus
import com.cytavel.middle.securitycenter.entity.UploadTask
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.publicbundle.logger.Logger
import java.io.File
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Foreground recording service driven by start intents; it receives AudioRecorder callbacks and
 * runs uploads as a chain of queued tasks in its own coroutine scope.
 */
class AudioRecordService : Service(), AudioRecorder.RecordListener, CoroutineScope {

    // Upload tasks run one at a time; the head of the queue is the task in progress.
    private val uploadQueue: Queue<UploadTask> = LinkedList()

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the other callbacks and
     * uploads launched in this scope.
     */
    private val serviceContext = Dispatchers.IO + SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = serviceContext

    companion object {

        const val NOTIFICATION_ID = 202122

        const val ACTION_EXTRA = "record_action"
        const val CHECK_UPLOAD_ID_EXTRA = "check_upload_id"


        const val ACTION_START = 1
        const val ACTION_STOP = 2
        const val ACTION_CHECK_UPLOAD = 3
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Logger.debug("AudioRecordService onCreate")
        AudioRecorder.listener = this
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("AudioRecordService onDestroy")
        AudioRecorder.listener = null
        AudioRecorder.release()
        synchronized(uploadQueue) {
            uploadQueue.clear()
        }
        // Cancelling the scope stops pending callbacks and any upload in progress.
        cancel("Service Destroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleIntent(intent)
        return super.onStartCommand(intent, flags, startId)
    }

    private fun buildNotification(): Notification {
        val builder = NotificationCompat.Builder(this, NotificationHelper.getChannelId())
        val intent = Intent()
        intent.setClassName(this, "com.cytavel.atlas.business.portal.PortalActivity")
        return builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
            .setSmallIcon(AppResourceHelper.getInstance().getSmallIcon())
            .setContentTitle(getString(R.string.notification_content_title))
            .setContentText(getString(R.string.notification_content_txt))
            .setWhen(System.currentTimeMillis())
            .build()
    }

    private fun handleIntent(intent: Intent?) {
        // The system may restart the service with a null intent, and that case is ignored.
        if (intent == null) {
            return
        }
        // Actions other than the three constants, including the -1 default, do nothing.
        val action = intent.getIntExtra(ACTION_EXTRA, -1)
        when (action) {
            ACTION_START -> {
                AudioRecorder.start()
                SCAudioManager.syncRecordStatus()
            }
            ACTION_STOP -> {
                AudioRecorder.stop()
            }
            ACTION_CHECK_UPLOAD -> {
                // A missing extra comes back as the -1 default, which is mapped to null so the
                // task carries no check id.
                var checkId: Long? = intent.getLongExtra(CHECK_UPLOAD_ID_EXTRA, -1)
                if (checkId == -1L) {
                    checkId = null
                }
                checkUpload(null, false, checkId)
            }
        }
    }


    private fun checkUpload(
        orderGuid: String?,
        stopAction: Boolean,
        checkUploadId: Long?
    ) {
        launch {
            val task = UploadTask(
                orderId = orderGuid,
                checkUploadId = checkUploadId,
                byStopAction = stopAction
            )
            // Processing starts only when the queue was empty. Otherwise the running chain reaches
            // this task through processNextUpload, so at most one task runs at a time.
            val wasEmpty = synchronized(uploadQueue) {
                val empty = uploadQueue.isEmpty()
                uploadQueue.add(task)
                empty
            }
            if (wasEmpty) {
                checkUploadReal(task)
            }
        }
    }

    override fun onRecordStarted(startTime: Long, filePath: String?) {
        // The service enters the foreground only once recording has actually started, and it
        // leaves the foreground in onRecordStop.
        startForeground(NOTIFICATION_ID, buildNotification())
        SCAudioManager.onRecordCreated(startTime, filePath)
    }

    override fun onRecordSplit(
        startTimestamp: Long,
        oldFile: String?,
        oldDuration: Int,
        newFile: String?,
        fileIndex: Int,
        newSplitTimestamp: Long
    ) {
        launch {
            SCAudioManager.onRecordFileSwitch(
                startTimestamp,
                oldFile,
                oldDuration,
                newFile,
                fileIndex,
                newSplitTimestamp
            )
            checkUpload(SCAudioManager.getCurrentOrderGuid(), false, null)
        }
    }

    override fun onRecordFinished(filePath: String?, duration: Int) {
        launch {
            stopForeground(true)
            // The order id is taken before onRecordStop is reported, so the stop task carries the
            // value current during recording.
            val orderGuid = SCAudioManager.getCurrentOrderGuid()
            SCAudioManager.onRecordStop(filePath, duration)
            checkUpload(orderGuid, true, null)
        }
    }

    override fun onRecordError(record: String?, errorCode: Int, msg: String?) {
        launch {
            handleRecordError(record, errorCode, msg, this@AudioRecordService)
        }
    }

    /**
     * Every exit path calls processNextUpload exactly once, so the finished head is removed and
     * the queue moves on. In each branch a stop task takes precedence over a check-upload id.
     */
    private suspend fun checkUploadReal(task: UploadTask) {
        Logger.debug("Upload...  $task")
        val recordsList = AudioRecordDBHelper.getAudioRecordsByUserAndStatus(0)
        if (recordsList.isEmpty()) {
            Logger.debug("Upload but UnUpload List is empty do nothing")
            when {
                task.byStopAction -> {
                    SCAudioManager.notifyRecordEvent(task.orderId, null, null)
                }
                task.checkUploadId != null -> {
                    SCAudioManager.dispatchCheckUploadFailure(task.checkUploadId!!, emptyList(), null, null)
                }
                else -> {
                    //Nothing to do
                }
            }
            processNextUpload()
            return
        }
        val uploadedRecords = AudioUploader.uploadEntityList2OSS(recordsList.toMutableList())
        if (uploadedRecords.isEmpty()) {
            when {
                task.byStopAction -> {
                    SCAudioManager.notifyRecordInfo(task.orderId, -2000, "oss upload failed")
                }
                task.checkUploadId != null -> {
                    SCAudioManager.dispatchCheckUploadFailure(task.checkUploadId!!, emptyList(), null, null)
                }
                else -> {
                    //Nothing to do
                }
            }
            processNextUpload()
            return
        }
        val result = SCRepo.reportAudioRecords(uploadedRecords)
        if (!result.isSuccess()) {
            when {
                task.byStopAction -> {
                    SCAudioManager.notifyRecordInfo(task.orderId, result.code, result.msg)
                }
                task.checkUploadId != null -> {
                    SCAudioManager.dispatchCheckUploadResult(
                        task.checkUploadId!!,
                        uploadedRecords,
                        result.code,
                        result.msg
                    )
                }
                else -> {
                    //Nothing to do
                }
            }
            processNextUpload()
            return
        }
        val data = result.data
        Logger.debug("report audio record to server =$data")
        when {
            task.byStopAction -> {
                // An event is sent only for an uploaded record of the task's order. If none
                // matches, nothing is notified.
                val first = uploadedRecords.firstOrNull { it.orderId == task.orderId }
                if (first != null) {
                    SCAudioManager.notifyRecordEvent(first.orderId, data.title, data.content)
                }
            }
            task.checkUploadId != null -> {
                SCAudioManager.dispatchCheckUploadFailure(
                    task.checkUploadId!!,
                    uploadedRecords,
                    data.title,
                    data.content
                )
            }
            else -> {
                //Nothing to do
            }
        }
        // Files and database rows are removed only after the server report succeeds. On any
        // earlier failure they are kept for a later task.
        deleteFileAndDBInfo(uploadedRecords)
        VolumeRecorder.deleteUploadedRecords(uploadedRecords.toMutableList())
        processNextUpload()
    }

    /**
     * Records with an empty path are removed from the database only. Missing files are skipped.
     */
    private suspend fun deleteFileAndDBInfo(list: List<AudioRecordEntity>) {
        AudioRecordDBHelper.deleteEntityList(list)
        list.forEach {
            if (!TextUtils.isEmpty(it.path)) {
                val file = File(it.path)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }

    /**
     * The finished head is polled before the next one is peeked. Each following task runs in the
     * same coroutine through nested calls, so nesting depth grows with the number of queued tasks.
     */
    private suspend fun processNextUpload() {
        val nextTask = synchronized(uploadQueue) {
            uploadQueue.poll()
            uploadQueue.peek()
        }
        if (nextTask != null) {
            checkUploadReal(nextTask)
        }
    }
}
