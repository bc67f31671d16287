package com.alnovel.business.driverauth.camera

import android.app.Activity
import android.hardware.Camera
import android.view.SurfaceHolder
import com.cytavel.chezhu.camera.OnCaptureCallback

/**
 * The back camera of the driver-auth capture screens (the system's Camera API): opens it on a
 * surface with the preview size chosen by [CameraConfigurationManager], takes pictures, toggles the
 * torch and records videos through [MediaRecorderManager].
 */
class CameraManager private constructor() {

    private var camera: Camera? = null
    private val configManager = CameraConfigurationManager()
    private val recorder = MediaRecorderManager(configManager)
    private var displayOrientation = 0

    fun openCamera(activity: Activity, holder: SurfaceHolder, width: Int, height: Int) {
        try {
            val c = camera ?: Camera.open() ?: return
            camera = c
            configManager.setup(activity, c, width, height)
            c.setDisplayOrientation(displayOrientation)
            c.setPreviewDisplay(holder)
            c.startPreview()
        } catch (e: Exception) {
            release()
        }
    }

    fun setDisplayOrientation(degrees: Int) {
        displayOrientation = degrees
        camera?.setDisplayOrientation(degrees)
    }

    fun getCameraConfig(): CameraConfigurationManager = configManager

    fun restartPreview() {
        try { camera?.startPreview() } catch (e: RuntimeException) { }
    }

    fun setFlashEnabled(enabled: Boolean) {
        val c = camera ?: return
        try {
            c.parameters = c.parameters.apply {
                flashMode = if (enabled) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            }
        } catch (e: RuntimeException) { }
    }

    fun takePicture(callback: OnCaptureCallback) {
        try {
            camera?.takePicture(null, null) { data, _ -> callback.onPictureToken(data) }
        } catch (e: RuntimeException) { }
    }

    /** Starts recording the preview; false when the recorder could not start. */
    suspend fun startRecord(holder: SurfaceHolder?, callback: MediaRecorderManager.TakeVideoCallback?): Boolean =
        recorder.startVideoRecording(holder, camera, callback)

    /** Stops a recording: the video's path, or null when nothing was being recorded. */
    fun stopRecord(): String? = recorder.stopVideoRecording().takeIf { it.isNotEmpty() && it != "null" }

    fun release() {
        camera?.let {
            try { it.stopPreview() } catch (e: RuntimeException) { }
            it.release()
        }
        camera = null
    }

    companion object {
        val instance: CameraManager by lazy { CameraManager() }
    }
}
