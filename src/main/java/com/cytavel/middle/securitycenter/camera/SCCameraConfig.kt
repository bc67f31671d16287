package com.cytavel.middle.securitycenter.camera

import android.content.Context
import android.graphics.Point
import android.hardware.Camera
import android.view.WindowManager
import com.blankj.utilcode.util.Utils
import com.cytavel.publicbundle.logger.Logger
import java.util.regex.Pattern

object SCCameraConfig {
    var previewResolution: Point? = null
    var videoResolution: Point? = null
    private val COMMA_PATTERN: Pattern = Pattern.compile(",")

    /**
     * Reads, one time, values from the camera that are needed by the app.
     */
    fun configureCamera(camera: Camera, viewSize: Point) {
        val parameters = camera.parameters
        val manager =
            Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay
        var screenResolution = Point(display.height, display.width)
        if (viewSize.x != 0 && viewSize.y != 0) {
            screenResolution = Point(viewSize.y, viewSize.x)
        }
        previewResolution = choosePreviewSize(
            parameters, screenResolution
        )
        videoResolution = chooseClosestSize(parameters.supportedVideoSizes, screenResolution)
        parameters.setPreviewSize(previewResolution!!.x, previewResolution!!.y)
        camera.setDisplayOrientation(90)
        camera.parameters = parameters
        Logger.d("cameraResolution Width=" + previewResolution?.x + " Height=" + previewResolution?.y)
        Logger.d("videoResolution Width=" + videoResolution?.x + " Height=" + videoResolution?.y + " ")
    }

    private fun choosePreviewSize(
        parameters: Camera.Parameters,
        viewSize: Point
    ): Point? {
        var previewSizeValueString = parameters["preview-size-values"]
        if (previewSizeValueString == null) {
            previewSizeValueString = parameters["preview-size-value"]
        }
        var previewResolution: Point? = null
        if (previewSizeValueString != null) {
            previewResolution =
                parseClosestSize(
                    previewSizeValueString,
                    viewSize
                )
        }
        if (previewResolution == null) {

            // Ensure that the camera resolution is a multiple of 8, as the screen may not be.
            previewResolution = Point(
                viewSize.x shr 3 shl 3,
                viewSize.y shr 3 shl 3
            )
        }
        return previewResolution
    }

    /**
     * @param previewSizeString    the value of a camera setting parameter, with sizes in the form "800x600,480x320" format
     * @param screenResolution the screen resolution as suggested by [android.view.WindowManager]
     * @return the closest supported  to desired screen resolution, or null if none is available.
     */
    private fun parseClosestSize(
        previewSizeString: CharSequence,
        screenResolution: Point
    ): Point? {
        var bestX = 0
        var bestY = 0
        var bestDiff = Int.MAX_VALUE
        for (previewSize in COMMA_PATTERN.split(previewSizeString)) {
            var previewSize = previewSize
            previewSize = previewSize.trim()
            val dimPosition = previewSize.indexOf('x')
            if (dimPosition < 0) {
                continue
            }
            try {
                val newX = previewSize.substring(0, dimPosition).toInt()
                val newY = previewSize.substring(dimPosition + 1).toInt()
                val newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y)
                if (newDiff == 0) {
                    bestX = newX
                    bestY = newY
                    break
                }
                if (newDiff < bestDiff) {
                    bestX = newX
                    bestY = newY
                    bestDiff = newDiff
                }
            } catch (nfe: NumberFormatException) {
                continue
            }
        }
        return if (bestX > 0 && bestY > 0) {
            Point(bestX, bestY)
        } else null
    }

    /**
     * @param sizes supported sizes
     * @param screenResolution the screen resolution as suggested by [android.view.WindowManager]
     * @return the closest supported numerical value to desired screen resolution, or null if none is available.
     */
    private fun chooseClosestSize(
        sizes: List<Camera.Size>?,
        screenResolution: Point
    ): Point? {
        var bestX = 0
        var bestY = 0
        var bestDiff = Int.MAX_VALUE
        if (sizes == null || sizes.isEmpty()) {
            return null
        }
        for (size in sizes) {
            val newX = size.width
            val newY = size.height
            val newDiff = Math.abs(newX - screenResolution.x) + Math.abs(
                newY - screenResolution.y
            )
            if (newDiff == 0) {
                bestX = newX
                bestY = newY
                break
            }
            if (newDiff < bestDiff) {
                bestX = newX
                bestY = newY
                bestDiff = newDiff
            }
        }
        return if (bestX > 0 && bestY > 0) {
            Point(bestX, bestY)
        } else null
    }
}
