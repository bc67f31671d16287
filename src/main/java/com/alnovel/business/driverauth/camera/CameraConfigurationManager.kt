package com.alnovel.business.driverauth.camera

import android.app.Activity
import android.graphics.Point
import android.hardware.Camera
import kotlin.math.abs

/**
 * Sizes of the open camera: the preview size closest to the screen's shape (sensor sizes are
 * landscape, so the portrait screen is turned), the chosen video size, and the sizes the
 * recorder reports ("w*h").
 */
class CameraConfigurationManager {
    private var previewResolution: Point? = null
    private var videoSize: Point? = null
    private var screenResolution = Point()
    private var surfaceSize = Point()

    fun setup(activity: Activity, camera: Camera, width: Int, height: Int) {
        surfaceSize = Point(width, height)
        val metrics = activity.resources.displayMetrics
        screenResolution = Point(metrics.widthPixels, metrics.heightPixels)
        val parameters = camera.parameters
        val target = Point(maxOf(width, height), minOf(width, height))
        val best = parameters.supportedPreviewSizes?.minByOrNull {
            abs(it.width.toFloat() / it.height - target.x.toFloat() / target.y) * 10000 + abs(it.width - target.x)
        } ?: return
        previewResolution = Point(best.width, best.height)
        parameters.setPreviewSize(best.width, best.height)
        camera.parameters = parameters
    }

    fun getPreviewResolution(): Point? = previewResolution

    fun getVideoSize(): Point? = videoSize

    fun setVideoSize(size: Point) {
        videoSize = size
    }

    fun getSurfaceViewSize(): String = "${surfaceSize.x}*${surfaceSize.y}"

    fun getScreenResolution(): String = "${screenResolution.x}*${screenResolution.y}"

    fun getDisplayResolution(): String = previewResolution?.let { "${it.x}*${it.y}" } ?: ""
}
