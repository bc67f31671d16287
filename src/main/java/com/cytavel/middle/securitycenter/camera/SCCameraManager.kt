/*
 * Holds the one Camera used for the preview, shared across calls. startPreview opens it on first
 * use and keeps it until releaseCamera. releaseCamera stops the preview, releases the camera and
 * clears the field, so the next preview opens a fresh one. toggleLight changes the flash mode on
 * whatever camera is open. Failures are logged rather than thrown.
 */
package com.cytavel.middle.securitycenter.camera

import android.graphics.Point
import android.graphics.SurfaceTexture
import android.hardware.Camera
import com.cytavel.publicbundle.logger.Logger

/** The back camera of the plate-video screen: opened on preview, torch on/off, released when the screen pauses. */
object SCCameraManager {

    interface OnToggleLightListener {
        fun onToggleLight(enable: Boolean)
    }

    private var camera: Camera? = null
    private var lightListener: OnToggleLightListener? = null

    fun setOnToggleLightListener(listener: OnToggleLightListener?) {
        lightListener = listener
    }

    fun getCamera(): Camera? = camera

    fun startPreview(surface: SurfaceTexture, width: Int, height: Int) {
        // Camera.open() with no argument opens the first back-facing camera. If opening throws,
        // nothing is stored and the method returns.
        val current = camera ?: try {
            Camera.open()
        } catch (e: RuntimeException) {
            Logger.e("SCCameraManager", "open camera failed: ${e.message}")
            null
        } ?: return
        // The camera is stored before configuring, so one whose preview fails to start is still
        // released by releaseCamera.
        camera = current
        try {
            SCCameraConfig.configureCamera(current, Point(width, height))
            current.setPreviewTexture(surface)
            current.startPreview()
        } catch (e: Exception) {
            Logger.e("SCCameraManager", "start preview failed: ${e.message}")
        }
    }

    fun stopPreview() {
        try {
            camera?.stopPreview()
        } catch (e: RuntimeException) {
            Logger.e("SCCameraManager", "stop preview failed: ${e.message}")
        }
    }

    /** Torch on or off; the listener hears the state the camera is left in (off when there is no camera). */
    fun toggleLight(enable: Boolean) {
        var lit = false
        camera?.let {
            try {
                val params = it.parameters
                params.flashMode = if (enable) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
                it.parameters = params
                lit = enable
            } catch (e: RuntimeException) {
                Logger.e("SCCameraManager", "flash failed: ${e.message}")
            }
        }
        // Called in every case; lit stays false when no camera is open or when setting the
        // parameters threw.
        lightListener?.onToggleLight(lit)
    }

    fun releaseCamera() {
        camera?.let {
            stopPreview()
            it.release()
        }
        camera = null
    }
}
