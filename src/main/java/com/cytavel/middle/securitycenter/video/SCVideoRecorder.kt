/*
 * Records camera video into an MP4 file on a background executor and reports the start and the
 * finish to a single listener through a Handler. startRecording and stopRecording only queue work
 * on HelloIOThreadExecutor. The queued doStartRecording and stopRecorder read and write recorder,
 * outputFile, recording and camera under one lock, so a start and a stop never run at the same
 * time. A stop acts only after a start has set recording to true. Each successful stop releases
 * the MediaRecorder, so the next start builds a new one.
 */
package com.cytavel.middle.securitycenter.video

import android.graphics.Point
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Environment
import android.os.Handler
import android.view.Surface
import com.blankj.utilcode.util.Utils
import com.cytavel.middle.securitycenter.camera.SCCameraConfig
import com.cytavel.middle.securitycenter.util.createFile
import com.cytavel.middle.securitycenter.util.getOrCreateDirectory
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.thread.pool.HelloIOThreadExecutor
import java.io.File

/**
 * 视频录制
 */
object SCVideoRecorder {

    /**
     * 录制目录
     */
    private const val certVideoDir = "certVideo"

    /**
     * mediaRecorder
     */
    private var recorder: MediaRecorder? = null

    /**
     * 录制返回文件
     */
    private var outputFile: File? = null

    /**
     * 录制状态
     */
    private var recording = false

    /**
     * 使用到的相机
     */
    private var camera: Camera? = null

    /**
     * 录制帧率
     */
    private const val frameRate = 30

    /**
     * 默认码率
     */
    private const val defaultBitRate = 3 * 1024 * 1024

    /**
     * 默认分辨率
     */
    private val defaultSize = Point(720, 480)

    /**
     * 录制回调接口
     */
    private var listener: RecordListener? = null

    /**
     * Handler() binds to the Looper of the thread that first touches SCVideoRecorder, so both
     * listener callbacks run on that thread, and that thread must have a Looper.
     */
    private val mainHandler = Handler()

    /**
     * Guards recorder, outputFile, recording and camera across executor threads; doStartRecording
     * and stopRecorder hold it for their whole body.
     */
    private val lock = Any()

    /**
     * 设置录制监听
     */
    fun setRecordListener(listener: RecordListener) {
        // Only one listener is kept, so a second call replaces the first.
        this.listener = listener
    }

    /**
     * 清除录制监听
     */
    fun clearRecordListener() {
        // Callbacks already posted read the listener only when they run, so any that have not run
        // yet are dropped after this call.
        listener = null
    }

    /**
     * 开始录制
     *
     * @param camera 使用相机
     * @param bitRate 码率
     * @param surface 预览用Surface
     */
    fun startRecording(camera: Camera, surface: Surface, bitRate: Int = defaultBitRate) {
        // Returns at once and runs the work later; a failed start is only printed, and the
        // listener gets no onRecordStarted.
        HelloIOThreadExecutor.Companion.getInstance().execute { doStartRecording(camera, bitRate, surface) }
    }

    /**
     * 停止录制
     */
    fun stopRecording() {
        // Returns at once; if the queued stop runs while recording is still false, it does
        // nothing.
        HelloIOThreadExecutor.Companion.getInstance().execute { stopRecorder() }
    }

    /**
     * 录制执行体
     *
     * @param camera 使用相机
     * @param bitRate 码率
     * @param surface 预览用Surface
     */
    private fun doStartRecording(
        camera: Camera,
        bitRate: Int,
        surface: Surface
    ) {
        synchronized(lock) {
            // A recorder left over from a failed start is reused after reset(); stopRecorder sets
            // it to null, so a start after a stop creates a new one.
            if (recorder == null) recorder = MediaRecorder()
            outputFile = createOutputFile()
            // Without an output file nothing is configured, recording stays false and no callback
            // is sent.
            if (outputFile == null) return
            this.camera = camera
            recorder?.also {
                try {
                    it.reset()
                    // The camera must be unlocked before setCamera so MediaRecorder can take it
                    // over; the catch below locks it again if any step fails.
                    camera.unlock()
                    it.setCamera(camera)
                    // MediaRecorder needs this order: camera and source first, then output format,
                    // then encoder and its settings, then output file, prepare and start. A call
                    // out of order throws IllegalStateException.
                    it.setVideoSource(MediaRecorder.VideoSource.CAMERA)
                    it.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    it.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                    // Falls back to 720×480 when SCCameraConfig gives no resolution.
                    val videoSize = SCCameraConfig.videoResolution ?: defaultSize
                    Logger.debug("VideoSize Width=${videoSize.x} Height=${videoSize.y} ")
                    it.setVideoSize(videoSize.x, videoSize.y)
                    it.setVideoFrameRate(frameRate)
                    // A bitRate of zero or below uses the default of 3 × 1024 × 1024 = 3,145,728
                    // bits per second.
                    it.setVideoEncodingBitRate(if (bitRate > 0) bitRate else defaultBitRate)
                    // Stores a 90-degree rotation in the file's metadata for playback; the
                    // recorded frames themselves are not rotated.
                    it.setOrientationHint(90)
                    it.setPreviewDisplay(surface)
                    it.setOutputFile(outputFile!!.absolutePath)
                    it.prepare()
                    it.start()
                    // Set only after start() succeeds, and stopRecorder acts only while this is
                    // true.
                    recording = true
                    mainHandler.post { notifyRecordStarted() }
                } catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        // reset() returns the recorder to its idle state, and lock() gives the
                        // camera back to the app.
                        it.reset()
                        camera.lock()
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 创建录制文件
     */
    private fun createOutputFile(): File? {
        try {
            var dataFile = Utils.getApp().externalCacheDir
            var hasImageDir = false
            // The external cache directory is used only when storage is mounted and the app has
            // one; the certVideo subdirectory is created inside it.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && dataFile != null) {
                if (!dataFile.exists()) {
                    dataFile.mkdir()
                }
                dataFile = getOrCreateDirectory(dataFile, certVideoDir)
                hasImageDir = true
            }
            // 外部缓存目录不可用时改用内部缓存目录
            if (!hasImageDir || dataFile?.exists() != true) {
                dataFile = Utils.getApp().cacheDir
                dataFile = getOrCreateDirectory(dataFile, certVideoDir)
            }
            // A null directory passes this check and reaches the !! below, whose exception is
            // caught, so the method returns null in that case too.
            if (dataFile != null && !dataFile.exists()) {
                return null
            }
            //  构造录制文件的名称
            return createFile(dataFile!!, System.currentTimeMillis().toString() + ".mp4")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 录制开始回调
     */
    private fun notifyRecordStarted() {
        listener?.onRecordStarted()
    }

    /**
     * 录制完成回调
     */
    private fun notifyRecordFinished(file: File) {
        listener?.onRecordFinished(file)
    }

    /**
     * 停止录制
     */
    private fun stopRecorder() = synchronized(lock) {
        // A stop before any successful start, or a second stop, finds recording false and does
        // nothing.
        if (recording && recorder != null && outputFile != null) {
            try {
                camera?.lock()
                // MediaRecorder.stop() throws a RuntimeException when no valid data was recorded,
                // for example on a stop right after start; the catch then releases the recorder
                // without a finished callback.
                recorder!!.stop()
                recorder!!.reset()
                recorder!!.release()
                recorder = null
                recording = false
                // Copied to a local value so the posted callback gets this file even if a later
                // start replaces outputFile before the callback runs.
                val finishedFile = outputFile!!
                mainHandler.post { notifyRecordFinished(finishedFile) }
            } catch (e: Exception) {
                e.printStackTrace()
                // After a failed stop the recorder is still released and cleared, so the next
                // start builds a new one; the partial file gets no callback.
                recorder?.release()
                recorder = null
                recording = false
            }
        }
    }

    /**
     * 录制回调
     */
    interface RecordListener {
        /**
         * 录像开始回调
         */
        fun onRecordStarted()

        /**
         * 录像完成回调
         * @param file 录制文件句柄
         */
        fun onRecordFinished(file: File)
    }
}
