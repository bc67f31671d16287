/*
 * Records video from a legacy Camera into a new timestamped MP4 file in the app's external
 * pictures directory. startVideoRecording sets `isRecording`, prepares the MediaRecorder on the IO
 * dispatcher and then starts it. stopVideoRecording stops the recorder and returns the file path.
 * The recorder, output file, camera and flag are shared between these calls. Preparing unlocks the
 * camera for the recorder, and releaseRecorder gives it back with lock. The video size comes from
 * CameraConfigurationManager when it has one; otherwise it comes from the high-quality
 * CamcorderProfile or a 480×360 default, and that choice is saved into the manager.
 */
package com.alnovel.business.driverauth.camera

import android.graphics.Point
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Environment
import android.view.SurfaceHolder
import com.blankj.utilcode.util.Utils
import com.cytavel.component.logger.Logger
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaRecorderManager constructor(
    private val cameraConfigurationManager: CameraConfigurationManager

) {

    //视频资源
    private var mediaRecorder: MediaRecorder? = null
    private var videoFile: File? = null
    private var camera: Camera? = null
    private var isRecording = false

    /**
     * 视频回调
     */
    interface TakeVideoCallback {
        /** The recorder could not start. */
        fun onError() {}

        /**
         * The arguments arrive in the order: chosen size, default size string, status, surface
         * size, screen size, display size. The status is "1" for a size from the configuration
         * manager, "2" for one from the profile and "3" for the 480×360 default. Both methods have
         * empty default bodies, so implementers override only what they need.
         */
        fun onVideoParams(
            realVideoSize: String,
            sizeInProfile: String,
            sizeInProfileStatus: String,
            surfaceSize: String,
            screenSize: String,
            displaySize: String
        ) {}
    }

    /**
     * 默认视频大小
     */
    private val defaultVideoSize = Point(480, 360)

    /**
     * 准备视频资源
     */
    private fun prepareRecorder(
        holder: SurfaceHolder?, camera: Camera?,
        videoListener: TakeVideoCallback?
    ): Boolean {
        // A new file is created on every prepare, so each recording has its own file; a failure to
        // create one ends preparation before any camera change.
        videoFile = createVideoFile()
        val localVideoFile = videoFile
        if (localVideoFile == null) {
            return false
        }
        if (mediaRecorder == null) {
            mediaRecorder = MediaRecorder()
        }
        this.camera = camera
        this.camera ?: return false
        val mediaRecorderTemp = this.mediaRecorder ?: return false
        try {
            // MediaRecorder requires this order: the source before the output format, and size,
            // bitrate and encoder after it. prepare comes last.
            mediaRecorderTemp.reset()
            this.camera?.unlock()
            mediaRecorderTemp.setCamera(this.camera)
            mediaRecorderTemp.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            // A null holder throws here and is caught below, which releases the recorder and
            // returns false.
            mediaRecorderTemp.setPreviewDisplay(holder!!.surface)
            mediaRecorderTemp.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorderTemp.setOutputFile(localVideoFile.path)
            var videoSizeInProfileStatus = "1"
            var videoSizeInProfile = ""
            var fallbackVideoSize = ""
            var videoSize: Point? = null
            // On this path the status stays "1" and the default size string stays empty.
            cameraConfigurationManager.getVideoSize()?.let {
                videoSize = it
                videoSizeInProfile = "${it.x}*${it.y}"
                mediaRecorderTemp.setVideoSize(it.x, it.y)
            }
            if (videoSize == null) {
                videoSize = defaultVideoSize
                var profile: CamcorderProfile? = null
                if (CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
                        .also { profile = it } != null
                ) {
                    videoSize = Point(profile!!.videoFrameWidth, profile!!.videoFrameHeight)
                    videoSizeInProfile = "${profile!!.videoFrameWidth}*${profile!!.videoFrameHeight}"
                    videoSizeInProfileStatus = "2"
                } else {
                    fallbackVideoSize = "480*360"
                    videoSizeInProfileStatus = "3"
                }
                // The chosen size is saved into the configuration manager.
                cameraConfigurationManager.setVideoSize(videoSize!!)
                mediaRecorderTemp.setVideoSize(videoSize!!.x, videoSize!!.y)
            }
            //3.0mbps
            mediaRecorderTemp.setVideoEncodingBitRate(1024 * 3072)
            mediaRecorderTemp.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            // This is reported before prepare, so the parameters are delivered even when prepare
            // then fails.
            videoListener?.onVideoParams(
                videoSizeInProfile,
                fallbackVideoSize,
                videoSizeInProfileStatus,
                cameraConfigurationManager.getSurfaceViewSize(),
                cameraConfigurationManager.getScreenResolution(),
                cameraConfigurationManager.getDisplayResolution()
            )
            mediaRecorderTemp.prepare()
            return true
        } catch (e: IllegalStateException) {
            Logger.e(TAG, "IllegalStateException preparing MediaRecorder: ${e.message}")
        } catch (e: IOException) {
            Logger.e(TAG, "IOException preparing MediaRecorder: ${e.message}")
        } catch (e: Exception) {
            Logger.e(TAG, "Exception preparing MediaRecorder: ${e.message}")
        }
        releaseRecorder()
        return false
    }

    /**
     * 释放资源
     */
    private fun releaseRecorder() {
        // The recorder is reset before release, and a new one is created on the next prepare.
        mediaRecorder?.reset()
        mediaRecorder?.release()
        mediaRecorder = null
        isRecording = false
        try {
            // This returns the camera to the app after prepareRecorder unlocked it; errors are
            // ignored because the camera may never have been unlocked.
            camera?.lock()
        } catch (e: Exception) {
        }
    }

    /**
     * 创建视频文件
     */
    private fun createVideoFile(): File? {
        return try {
            val externalStoragePublicDirectory = File(
                Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "MyVideo"
            )
            if (externalStoragePublicDirectory.exists() || externalStoragePublicDirectory.mkdirs()) {
                val timeStamp = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault())
                    .format(Date())
                // The name has millisecond precision; if the file already exists, createNewFile
                // returns false and this yields null.
                val mediaFile = File("" + externalStoragePublicDirectory.path + File.separator + "VID_" + timeStamp + ".mp4")
                if (mediaFile.createNewFile()) mediaFile else null
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 开始录视频
     */
    suspend fun startVideoRecording(
        holder: SurfaceHolder?,
        camera: Camera?,
        callBack: TakeVideoCallback?
    ): Boolean {
        if (isRecording) return false
        // The flag is set before suspending, so a second call during preparation returns false.
        isRecording = true
        val isSuccess = withContext(Dispatchers.IO) {
            prepareRecorder(holder, camera, callBack)
        }
        if (isSuccess) {
            try {
                // start runs on the caller's dispatcher, after preparation on IO.
                mediaRecorder?.start()
                Logger.i(TAG, "mediaRecorder start 准备失败")
                return true
            } catch (e: java.lang.IllegalStateException) {
                releaseRecorder()
                Logger.e(TAG, "${e.stackTraceToString()}")
            } catch (e: java.lang.Exception) {
                releaseRecorder()
            }
        }
        Logger.i(TAG, "mediaRecorder 准备失败")
        isRecording = false
        // This is reached both when preparation fails and when start throws.
        callBack?.onError()
        return false
    }

    /**
     * 结束录视频
     */
    fun stopVideoRecording(): String {
        if (mediaRecorder == null) return ""
        try {
            mediaRecorder?.let {
                // The preview surface is detached before stopping.
                it.setPreviewDisplay(null)
                it.stop()
                releaseRecorder()
                isRecording = false
            }
            // This returns the path of the file made by the last prepare.
            return videoFile.toString()
        } catch (e: Exception) {
            // stop can throw, for example when too little was recorded; the recorder is then
            // released and an empty path is returned.
            releaseRecorder()
            return ""
        }
    }

    companion object {

        private const val TAG: String = "MediaRecorderManager"
    }

}
