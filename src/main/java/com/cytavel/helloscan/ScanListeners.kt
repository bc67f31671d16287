package com.cytavel.helloscan

import android.graphics.Bitmap

fun interface OnScanSuccessResult {
    fun onSuccess(text: String)
}

/** A success listener that also takes the frame the code was read from. */
interface OnScanSuccessResultWithBitmap : OnScanSuccessResult {
    fun onSuccess(text: String, bitmap: Bitmap?)
}

fun interface OnScanErrorResult {
    /** 1: no camera permission. */
    fun onError(errorCode: Int)
}

fun interface OnScanLightListener {
    fun onLightChanged(on: Boolean)
}

interface OnScanSpeedListener {
    fun onScanStart()
    /** Milliseconds from the camera being ready to the first result. */
    fun onScanSpeed(speed: Long)
}

interface ScanPermissionListener {
    fun onGranted()
    fun onDenied()
}

fun interface OnScanResultClickListener {
    fun onResultClick(result: String?)
}
