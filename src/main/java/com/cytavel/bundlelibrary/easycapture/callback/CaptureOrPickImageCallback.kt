/*
 * Receives a picked image's file path, or a numeric failure code.
 */
package com.cytavel.bundlelibrary.easycapture.callback

interface CaptureOrPickImageCallback {
    fun onCaptureOrPickFailed(code: Int)

    fun onCaptureOrPickSuccess(filePath: String)
}
