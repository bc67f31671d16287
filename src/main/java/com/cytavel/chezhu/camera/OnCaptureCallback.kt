/*
 * Receives the image bytes produced when CameraManager takes a picture.
 */
package com.cytavel.chezhu.camera

interface OnCaptureCallback {

    fun onPictureToken(data: ByteArray)

}
