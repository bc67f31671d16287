/*
 * Holds one process-wide camera and controls its life. openCamera releases any camera it already
 * holds, opens a new one, configures it through CameraConfigurationManager and starts the preview.
 * takePicture works only while a preview is running; it passes the JPEG bytes to the caller and
 * then stops the preview. releaseCamera always clears the reference, so the next openCamera starts
 * fresh.
 */
package com.cytavel.chezhu.camera

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder

class CameraManager private constructor() {
  private val cameraConfigurationManager: CameraConfigurationManager
  private var camera: Camera? = null
  private var isPreviewing: Boolean = false
  private var previewRotation: Int = 0

  init {
    cameraConfigurationManager = CameraConfigurationManager()
  }

  /**
   * The holder object creates the single instance when it is first accessed.
   */
  object SingTonHolder {
    val instance = CameraManager()
  }

  /**
   * Any failure is caught silently, so the caller cannot tell whether the preview started. The
   * context must be an Activity.
   */
  fun openCamera(context: Context, holder: SurfaceHolder, width: Int, height: Int) {
    try {
      releaseCamera()
      if (camera == null) {
        camera = Camera.open()
      }
      camera?.run {
        val openedCamera = this
        cameraConfigurationManager.run {
          setupCamera(openedCamera, width, height)
          setCameraDisplayOrientation(context as Activity, openedCamera)
        }
        // This runs after the configuration manager's own orientation call, so previewRotation,
        // which defaults to 0, decides the final orientation.
        setDisplayOrientation(previewRotation)
        setPreviewDisplay(holder)
        this@CameraManager.startPreview()
      }
    } catch (e: Exception) {
    }
  }

  /**
   * This only takes effect on the next openCamera.
   */
  fun setCameraDisplayOrientation(rotation: Int) {
    previewRotation = rotation
  }

  fun startPreview() {
    camera?.run {
      startPreview()
      autoFocus(null)
      cancelAutoFocus()
      isPreviewing = true
    }
  }

  /**
   * isPreviewing is cleared before the capture so that a second call is ignored while one is
   * pending; it is restored if takePicture throws.
   */
  fun takePicture(captureCallback: OnCaptureCallback?) {
    if (!isPreviewing) return
    try {
      camera?.run {
        isPreviewing = false
        this@run.takePicture(null, null, Camera.PictureCallback { bytes, camera ->
          captureCallback?.onPictureToken(bytes)
          stopCamera()
        })
      }
    } catch (e: Exception) {
      isPreviewing = true
    }
  }

  /**
   * After the torch is switched on the preview is restarted through startPreview, which also sets
   * isPreviewing.
   */
  fun toggleLight(on: Boolean) {
    camera?.run {
      val params = parameters
      if (on) {
        params.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        parameters = params
        startPreview()
      } else {
        params.flashMode = Camera.Parameters.FLASH_MODE_OFF
        parameters = params
      }
    }
  }

  private fun stopCamera() {
    camera?.run {
      stopPreview()
      isPreviewing = false
    }
  }

  fun releaseCamera() {
    try {
      camera?.run {
        setPreviewCallback(null)
        if (isPreviewing) stopPreview()
        isPreviewing = false
        release()
      }
    } catch (e: Exception) {
    } finally {
      // The reference is cleared in finally, so it is dropped even if release throws.
      camera = null
    }
  }

  companion object {
    private val TAG = "CameraManager"
    val instance get() = SingTonHolder.instance
  }
}
