package com.cytavel.bundlelibrary.phWeb.initializer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import com.cytavel.allpay.web.client.MyWebClient

/**
 * Lets a page's form pick an image (the system picker) or record a video (the camera) and hands the chosen
 * file back to the page. The waiting callback is kept for the whole app, so any instance can deliver the
 * result that the screen receives.
 */
class ImageChooserInitializer(private val activity: Activity) : MyWebClient.OnImageChooserListener {

    override fun openImageChooserActivity(uploadMsg: ValueCallback<Uri>?, filePathCallback: ValueCallback<Array<Uri>>?) {
        wait(uploadMsg, filePathCallback)
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CHOOSE_FILE)
    }

    override fun openCameraVideoActivity(uploadMsg: ValueCallback<Uri>?, filePathCallback: ValueCallback<Array<Uri>>?) {
        wait(uploadMsg, filePathCallback)
        activity.startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CHOOSE_FILE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CHOOSE_FILE) return
        val uri = if (resultCode == Activity.RESULT_OK) data?.data else null
        pendingSingle?.onReceiveValue(uri)
        pendingMultiple?.onReceiveValue(uri?.let { arrayOf(it) })
        pendingSingle = null
        pendingMultiple = null
    }

    private fun wait(uploadMsg: ValueCallback<Uri>?, filePathCallback: ValueCallback<Array<Uri>>?) {
        // A callback still waiting is answered with nothing, so its page can choose again.
        pendingMultiple?.onReceiveValue(null)
        pendingSingle?.onReceiveValue(null)
        pendingSingle = uploadMsg
        pendingMultiple = filePathCallback
    }

    companion object {
        const val REQUEST_CHOOSE_FILE = 0x1f11
        private var pendingSingle: ValueCallback<Uri>? = null
        private var pendingMultiple: ValueCallback<Array<Uri>>? = null
    }
}
