/*
 * Configures a legacy android.hardware.Camera for a given screen size. setupCamera reads the
 * camera's parameters once and turns on continuous-picture focus when it is offered. It orders the
 * screen size so that x is the longer side, then picks the preview size and the picture size
 * closest to it. setCameraDisplayOrientation separately computes a clockwise display rotation from
 * the window's rotation.
 */
package com.cytavel.chezhu.camera

import android.app.Activity
import android.graphics.Point
import android.hardware.Camera
import android.view.Surface
import java.util.regex.Pattern

class CameraConfigurationManager {

  /**
   * All changes go to one Parameters copy and take effect only when it is assigned back at the
   * end, so an exception before that leaves the camera unchanged.
   */
  fun setupCamera(camera: Camera, width: Int, height: Int) {
    val configParams = camera.parameters
    val supportedFocusModes = configParams.supportedFocusModes
    if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
      configParams.focusMode = (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
    val screenResolution = Point()

    // Landscape order is used for matching, so a 1080x1920 portrait request becomes 1920x1080.
    if (width > height) {
      screenResolution.x = width
      screenResolution.y = height
    } else {
      screenResolution.x = height
      screenResolution.y = width
    }
    val cameraResolution = getCameraResolution(configParams, screenResolution)
    configParams.setPreviewSize(cameraResolution.x, cameraResolution.y)
    val pictureSizes = configParams.supportedPictureSizes
    val screenSize = findBestPictureSizeValue(pictureSizes, screenResolution)
    // A null result, for example from an empty size list, leaves the camera's current picture size
    // in place.
    screenSize?.let {
      configParams.setPictureSize(it.x, it.y)
    }
    camera.parameters = configParams
  }

  private fun getCameraResolution(parameters: Camera.Parameters, screenResolution: Point): Point {

    // The preview sizes are read from the raw parameter string, trying the plural key before the
    // singular one.
    var previewSizeValueString: String? = parameters["preview-size-values"]
    if (previewSizeValueString == null) {
      previewSizeValueString = parameters["preview-size-value"]
    }

    var cameraResolution: Point? = null
    if (previewSizeValueString != null) {
      cameraResolution = findBestPreviewSizeValue(previewSizeValueString, screenResolution)
    }
    // This is reached when neither key is present or no entry parses, for example 1917x1077
    // becomes 1912x1072.
    if (cameraResolution == null) {
      // Fall back to the screen size rounded down to a multiple of 8
      cameraResolution = Point(screenResolution.x shr 3 shl 3, screenResolution.y shr 3 shl 3)
    }
    return cameraResolution
  }

  /**
   * Picks the "WxH" entry with the smallest sum of width and height differences; an exact match
   * stops the search, and on a tie the earlier entry wins. For a 1920x1080 screen and
   * "1280x720,1920x1088", the differences are 1000 and 8, so 1920x1088 is chosen.
   */
  private fun findBestPreviewSizeValue(previewSizeValueString: CharSequence, screenResolution: Point): Point? {
    var bestX = 0
    var bestY = 0
    var diff = Integer.MAX_VALUE
    for (previewSize in COMMA_PATTERN.split(previewSizeValueString)) {
      val pSize = previewSize.trim()
      val dimPosition = pSize.indexOf('x')
      // Entries with no 'x' are skipped, and entries with non-numeric parts are skipped by the
      // catch below.
      if (dimPosition < 0) {
        continue
      }
      try {
        val newX = Integer.parseInt(pSize.substring(0, dimPosition))
        val newY = Integer.parseInt(pSize.substring(dimPosition + 1))
        val newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y)
        if (newDiff == 0) {
          bestX = newX
          bestY = newY
          break
        } else if (newDiff < diff) {
          bestX = newX
          bestY = newY
          diff = newDiff
        }
      } catch (nfe: NumberFormatException) {
        continue
      }

    }

    // Null tells getCameraResolution to fall back to the rounded screen size.
    return if (bestX > 0 && bestY > 0) {
      Point(bestX, bestY)
    } else null

  }

  /**
   * Uses the same distance rule as findBestPreviewSizeValue, over Camera.Size objects instead of
   * parsed text.
   */
  private fun findBestPictureSizeValue(supportedPictureSizes: List<Camera.Size>, screenResolution: Point): Point? {
    var bestX = 0
    var bestY = 0
    var diff = Integer.MAX_VALUE

    for (size in supportedPictureSizes) {

      val newX = size.width
      val newY = size.height
      val newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y)
      if (newDiff == 0) {
        bestX = newX
        bestY = newY
        break
      } else if (newDiff < diff) {
        bestX = newX
        bestY = newY
        diff = newDiff
      }

    }

    return if (bestX > 0 && bestY > 0) {
      Point(bestX, bestY)
    } else null

  }

  /**
   * For a back camera the result is (orientation - degrees + 360) % 360, so 90 and 90 give 0. For
   * a front camera the sum is mirrored, so 270 and 0 give (360 - 270) % 360 = 90.
   */
  fun setCameraDisplayOrientation(activity: Activity,
                                  camera: Camera) {
    val info = Camera.CameraInfo()
    val rotation = activity.windowManager.defaultDisplay
        .rotation
    var degrees = 0
    when (rotation) {
      Surface.ROTATION_0 -> degrees = 0
      Surface.ROTATION_90 -> degrees = 90
      Surface.ROTATION_180 -> degrees = 180
      Surface.ROTATION_270 -> degrees = 270
    }

    var displayOrientation: Int
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
    {
      displayOrientation = (info.orientation + degrees) % 360
      displayOrientation = (360 - displayOrientation) % 360
    } else {
      displayOrientation = (info.orientation - degrees + 360) % 360
    }
    camera.setDisplayOrientation(displayOrientation)
  }

  companion object {

    private val TAG = "CameraConfigManager"

    /**
     * The comma pattern is compiled once and shared by every preview-size parse.
     */
    private val COMMA_PATTERN = Pattern.compile(",")
  }


}
