/*
 * Records mono microphone audio as AAC in MPEG-4 files and starts a new file whenever
 * MediaRecorder reports its maximum duration or file size. The public start, stop and release
 * calls only queue work on one single-thread executor. That queue runs startRecording,
 * stopRecording, splitRecording and releaseRecorder one at a time, in the order they were
 * submitted, and they share the recorder, currentTask and the recording flag. Each file comes from
 * prepareRecorder, which builds a fresh MediaRecorder and names the file after the task's start
 * timestamp and index. Listener callbacks are posted to the main thread, and failures go through
 * doErrorAction, which releases everything and reports a negative code.
 */
package com.cytavel.middle.securitycenter.audiorecord

import android.media.MediaRecorder
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import com.blankj.utilcode.util.Utils
import com.cytavel.middle.securitycenter.config.AudioConfigManager
import com.cytavel.middle.securitycenter.util.createFile
import com.cytavel.middle.securitycenter.util.getOrCreateDirectory
import com.cytavel.publicbundle.logger.Logger
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AudioRecorder : MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, CoroutineScope {

    var currentTask: RecordTask? = null

    /**
     * Returns the milliseconds since an elapsedRealtime mark, with null or 0 treated as unset and
     * giving 0; a mark at 5000 read at 65000 gives 60000.
     */
    private fun elapsedSince(startTime: Long?): Int {
        return if (startTime == null || startTime == 0L) 0 else (SystemClock.elapsedRealtime() - startTime).toInt()
    }

    /**
     * The SupervisorJob keeps a failing child coroutine from cancelling the other children of this
     * scope.
     */
    private val scopeContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    interface RecordListener {
        fun onRecordStarted(startTime: Long, filePath: String?)
        fun onRecordFinished(filePath: String?, duration: Int)
        fun onRecordError(filePath: String?, code: Int, msg: String?)
        fun onRecordSplit(
            startTime: Long,
            oldFilePath: String?,
            oldFileDuration: Int,
            filePath: String?,
            fileIndex: Int,
            splitTime: Long
        )
    }

    data class RecordTask(
        val startTimestamp: Long,
        val startTime: Long,
        var filePath: String = "",
        var splitTime: Long = 0,
        var index: Int = 1
    )

    private const val dir = "sc_audio"
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private const val outputFormat = MediaRecorder.OutputFormat.MPEG_4
    private const val audioEncoder = MediaRecorder.AudioEncoder.AAC
    private const val samplingRate = 8000
    var listener: RecordListener? = null
    const val audioFileSuffix = ".m4a"
    const val checkIntervalMillis = 100L
    /**
     * Set to true only after MediaRecorder.start succeeds, and set back to false only in
     * releaseRecorder; isRecording reads it from any thread.
     */
    private var recording = AtomicBoolean(false)

    private fun startRecording() {
        Logger.info("startRecord is called ")
        if (isRecording()) {
            Logger.d("startRecord is running do nothing ")
            return
        }

        val startTime = System.currentTimeMillis()
        val elapsedRealTime = SystemClock.elapsedRealtime()
        // startTimestamp is wall-clock time for listeners and file names, while startTime and
        // splitTime use elapsedRealtime so durations ignore clock changes; splitTime begins at the
        // start so the first file is timed from there.
        currentTask = RecordTask(startTime, elapsedRealTime).apply {
            splitTime = this.startTime
        }

        try {
            val path = prepareRecorder()
            // A null or empty path means no output file could be created; doErrorAction then
            // releases the half-built recorder.
            if (TextUtils.isEmpty(path)) {
                doErrorAction(-1002, "audio recorder prepare mkdir failed")
                return
            }

            if (recorder == null) return

            currentTask ?: return
            recorder!!.start()
            recording.set(true)
            currentTask!!.filePath = path!!
            // The callback checks currentTask again because a stop or error handled in the
            // meantime may have cleared it, and then the start is not reported.
            mainHandler.post {
                val task = currentTask ?: return@post
                listener?.onRecordStarted(task.startTimestamp, path)
            }

            VolumeRecorder.startVolumeRecorder(type = 1, pageId = path, recorderParam = recorder)
        } catch (e: Exception) {
            e.printStackTrace()
            doErrorAction(-1001, "audio recorder start fail")
        }
    }

    private fun stopRecording() {
        Logger.info("stopRecord is called ")
        if (!isRecording() || recorder == null) {
            Logger.d("stopRecord audio is not running do nothing ")
            return
        }

        // Read before releaseRecorder clears currentTask. The duration is the last file's, counted
        // from the last split or the start.
        val filePath = currentTask?.filePath ?: ""
        val duration: Int = elapsedSince(currentTask?.splitTime)
        try {
            // Whether stop succeeds or throws, the finally block releases the recorder and clears
            // the task; onRecordFinished below is posted in either case with the values read
            // above.
            recorder!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
            doErrorAction(-1001, "record stop exception ${e.message}")
        } finally {
            releaseRecorder()
        }

        mainHandler.post { listener?.onRecordFinished(filePath, duration) }
    }

    // Closes the current file and continues recording into a new one
    private fun splitRecording() {
        if (recorder == null || currentTask == null) return
        try {
            // The old recorder is released before prepareRecorder replaces the field, and the
            // index is raised first so the new file is named timestamp_2.m4a after
            // timestamp_1.m4a.
            recorder!!.reset()
            recorder!!.release()
            currentTask!!.index = currentTask!!.index + 1

            val newPath = prepareRecorder()
            val elapsedRealTime = SystemClock.elapsedRealtime()
            val realTimeMillis = System.currentTimeMillis()
            // This is the closed file's length: a split mark at 10000 and a current time of 70000
            // give 60000 ms, while realTimeMillis records the wall-clock moment of the split.
            val splitTime = (elapsedRealTime - currentTask!!.splitTime).toInt()

            val oldPath = currentTask!!.filePath
            // A null path throws here, and the catch reports the exception message, or an empty
            // string if there is none.
            currentTask!!.filePath = newPath!!
            currentTask!!.splitTime = elapsedRealTime
            recorder!!.start()
            recording.set(true)
            // These values are copied into locals before posting because the main-thread block
            // runs later, when the executor may have changed or cleared currentTask.
            val startTimestamp = currentTask!!.startTimestamp
            val newIndex = currentTask!!.index
            mainHandler.post {
                if (currentTask == null) return@post
                listener?.onRecordSplit(
                    startTimestamp,
                    oldPath,
                    splitTime,
                    newPath,
                    newIndex,
                    realTimeMillis
                )
            }
            VolumeRecorder.startVolumeRecorder(type = currentTask!!.index, pageId = newPath, recorderParam = recorder)
        } catch (e: Exception) {
            e.printStackTrace()
            doErrorAction(-1001, (e.message ?: ""))
        }
    }

    fun start() {
        executor.execute { startRecording() }
    }

    fun stop() {
        executor.execute { stopRecording() }
    }

    fun release() {
        executor.execute { releaseRecorder() }
    }

    private fun doErrorAction(
        code: Int,
        msg: String,
    ) {
        // The path is read before releaseRecorder clears currentTask, so the error callback still
        // names the failed file.
        val errorBlock = {
            val task = currentTask
            val path = task?.filePath
            releaseRecorder()
            mainHandler.post {
                listener?.onRecordError(path, code, msg)
            }
        }
        // On the main thread, for example in recorder callbacks, the release is queued so it stays
        // ordered with other recorder work; on the executor it runs inline within the current job.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            executor.execute { errorBlock.invoke() }
        } else errorBlock.invoke()
    }

    /**
     * Errors from release are ignored so the flag, task and recorder are always reset, and a null
     * recorder makes repeated calls harmless.
     */
    private fun releaseRecorder() {
        try {
            recorder?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        recording.set(false)
        currentTask = null
        recorder = null
        VolumeRecorder.stopRecording()
    }

    @Throws(IOException::class)
    private fun prepareRecorder(): String? {
        // The audio source is set before the output format, the format before the encoder
        // settings, and prepare comes last, as MediaRecorder requires; the max duration set here
        // is what later triggers onInfo.
        recorder = MediaRecorder()
        (recorder)?.run {
            this.setOnErrorListener(this@AudioRecorder)
            this.setOnInfoListener(this@AudioRecorder)
            this.setAudioSource(MediaRecorder.AudioSource.MIC)
            this.setAudioChannels(1)
            this.setOutputFormat(outputFormat)
            this.setAudioEncoder(audioEncoder)
            this.setAudioSamplingRate(samplingRate)
            this.setMaxDuration(AudioConfigManager.getInstance().getMaxDuration())
            val filePath = createOutputFile()
            this.setOutputFile(filePath?.absolutePath)
            this.prepare()
            return filePath?.absolutePath
        }
        return null
    }

    // Prefers the external cache directory and falls back to the internal one
    private fun createOutputFile(): File? {
        val rootDir = try {
            val cacheDir = Utils.getApp().externalCacheDir
            val externalCacheRootDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
                && cacheDir != null
            ) {
                if (!cacheDir.exists()) {
                    cacheDir.mkdir()
                }
                getOrCreateDirectory(cacheDir, dir)
            } else {
                null
            }

            // Falls back to the internal cache directory when external storage is not mounted or
            // its subdirectory could not be made.
            val parentDir = if (externalCacheRootDir == null || !externalCacheRootDir.exists()) {
                getOrCreateDirectory(Utils.getApp().cacheDir, dir)
            } else {
                externalCacheRootDir
            }

            if (parentDir == null || !parentDir.exists())
                null
            else {
                // Needs currentTask to be set, which every caller does first; if it is not, the
                // NullPointerException is caught and null is returned.
                createFile(parentDir, "${currentTask!!.startTimestamp}_${currentTask!!.index}${audioFileSuffix}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        return rootDir

    }

    private fun scheduleSplit() {
        executor.execute { splitRecording() }
    }

    fun isRecording(): Boolean = recording.get()

    override val coroutineContext: CoroutineContext
        get() = scopeContext

    override fun onError(
        mr: MediaRecorder?,
        what: Int,
        extra: Int,
    ) {
        Logger.e("recorder onError:what=$what, extra=$extra")
        doErrorAction(-1003, "what=$what,extra=$extra")
    }

    override fun onInfo(
        mr: MediaRecorder?,
        what: Int,
        extra: Int,
    ) {
        Logger.info("recorder onInfo :what=$what, extra=$extra")
        when (what) {
            // Both limits queue a split on the executor instead of working on the recorder inside
            // its own callback.
            MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED -> {
                scheduleSplit()
            }
        }


    }
}
