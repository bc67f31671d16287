/* Stands in for the image-crop library (com.talrelia.cropimage), which no registry serves: hands the
 * image to the system's crop action (request code 6709, the library's) writing to the output Uri. */
package com.talrelia.cropimage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

class Crop private constructor() {
    private var source: Uri? = null
    private var output: Uri? = null

    fun with(source: Uri) = apply { this.source = source }
    fun output(output: Uri) = apply { this.output = output }

    fun start(activity: Activity) {
        activity.startActivityForResult(Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
            .putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
            .putExtra(MediaStore.EXTRA_OUTPUT, output), REQUEST_CROP)
    }

    companion object {
        const val REQUEST_CROP = 6709

        @JvmStatic
        fun getInstance() = Crop()
    }
}
