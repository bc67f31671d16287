/*
 * Opens the system image picker from an activity and turns the returned content Uri into a file
 * path for the callback. start launches the pick with a fixed request code. The host must forward
 * its onActivityResult calls to the same instance, which ignores other request codes and reports
 * one success or one failure for its own.
 */
package com.cytavel.bundlelibrary.easycapture

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import com.cytavel.bundlelibrary.easycapture.callback.CaptureOrPickImageCallback
import com.cytavel.bundlelibrary.util.GetImagePathUtil

/**
 * Lets the user pick an image for the host activity; the host forwards onActivityResult, and the
 * callback gets the image's file path, or a failure code (CODE_CANCELED, CODE_NO_IMAGE).
 */
class EasyCaptureOrPick private constructor(
    private val activity: Activity,
    private val callback: CaptureOrPickImageCallback
) {

    fun start() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(intent, REQUEST_CODE_PICK)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are left alone, so the host can pass every result
        // through here.
        if (requestCode != REQUEST_CODE_PICK) return
        if (resultCode != Activity.RESULT_OK) {
            callback.onCaptureOrPickFailed(CODE_CANCELED)
            return
        }
        // A missing Intent, a missing Uri, or a path the util cannot resolve all end as
        // CODE_NO_IMAGE.
        val path = data?.data?.let { GetImagePathUtil.getImagePath(activity, it) }
        if (path.isNullOrEmpty()) {
            callback.onCaptureOrPickFailed(CODE_NO_IMAGE)
        } else {
            callback.onCaptureOrPickSuccess(path)
        }
    }

    companion object {
        const val REQUEST_CODE_PICK = 0x2E01
        const val CODE_CANCELED = 1
        const val CODE_NO_IMAGE = 2

        @JvmStatic
        fun create(activity: Activity, callback: CaptureOrPickImageCallback) = EasyCaptureOrPick(activity, callback)
    }
}
