/*
 * Bridges a web view's file chooser to the system camera or gallery through a blank, short-lived
 * activity. startFileChoose stores the web callback in a static map, under a key made from the
 * accept type and capture flag, and starts the activity with that key. onCreate takes the callback
 * out of the map and launches media selection, and onActivityResult delivers the chosen Uri. Each
 * path hands the callback a value, either a Uri array or null, and then finishes.
 */
package com.cytavel.bifrost.provider.filechooser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.webkit.ValueCallback
import android.widget.FrameLayout
import com.cytavel.bundlelibrary.util.SystemMediaUtils
import com.cytavel.bundlelibrary.util.SystemMediaUtils.StartMediaType
import com.cytavel.publicbundle.logger.Logger
import java.io.File
import java.util.HashMap

class BifrostFileChooseActivity : Activity() {
    companion object {

        private const val CALLBACK_KEY = "CALLBACK_KEY"
        private const val ACCEPT_TYPE = "ACCEPT_TYPE"
        private const val FILE_CHOOSER_RESULT_CODE = 10000
        private const val IS_CAPTURE = "IS_CAPTURE"

        /**
         * Static so the callback survives the hop into the new activity; onCreate removes each
         * entry once it claims the callback.
         */
        private val callbackMap = HashMap<String, ValueCallback<Array<Uri>>>()

        private fun addCallback(callbackKey: String, callback: ValueCallback<Array<Uri>>) {
            callbackMap[callbackKey] = callback
        }

        fun startFileChoose(
            activity: Activity,
            accept: String,
            isCapture: Boolean,
            value: ValueCallback<Array<Uri>>
        ) {
            // Only image accept types are handled; any other type gets null at once, which ends
            // the chooser with no file.
            if (accept.startsWith("image")) {
                val callbackKey = "$accept$isCapture"
                addCallback(callbackKey, value)
                val intent = Intent(activity, BifrostFileChooseActivity::class.java)
                intent.putExtra(CALLBACK_KEY, callbackKey)
                intent.putExtra(ACCEPT_TYPE, accept)
                intent.putExtra(IS_CAPTURE, isCapture)
                activity.startActivity(intent)
            } else {
                value.onReceiveValue(null)
            }
        }
    }


    private var callback: ValueCallback<Array<Uri>>? = null
    private var callbackKey = ""
    private var mediaType = StartMediaType.IMAGE_CAMERA_AND_PICK
    private var mediaUri: Uri? = null
    /**
     * Created along with the activity on the thread that builds it, so the delayed finish runs on
     * that thread.
     */
    private var handler = Handler()

    private fun callbackData(uris: Array<Uri>?) {
        Logger.log("choose", "media uri callback data $uris")
        callback?.onReceiveValue(uris)
    }

    /**
     * Does nothing once the callback has been delivered, so a later cancel neither reports twice
     * nor finishes again.
     */
    private fun goFinish() {
        if (callback != null) {
            callbackData(null)
            callback = null
            this.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                var result = data?.data
                Logger.log("choose", "media uri = $mediaUri, result = $result")
                // Camera capture writes to the Uri from startMedia and may return no data, so the
                // stored mediaUri is used instead.
                if (result == null) {
                    result = mediaUri
                }
                if (result != null) {
                    callbackData(arrayOf(result))
                } else {
                    callbackData(null)
                }
                // Cleared so that a later goFinish will not report null after this result.
                callback = null
                handler.postDelayed({
                    this.finish()
                }, 500)
            } else {
                goFinish()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frameLayout = FrameLayout(this)
        frameLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setContentView(frameLayout)

        // With no key, or a key already claimed (for example after recreation, when the map entry
        // is gone), the activity finishes without calling anything.
        callbackKey = intent.getStringExtra(CALLBACK_KEY) ?: ""
        callback = callbackMap[callbackKey]
        if (callback == null) {
            this.finish()
            return
        }
        val isCapture = intent.getBooleanExtra(IS_CAPTURE, false)
        if (isCapture) {
            // Capture limits the request to the camera; otherwise the default offers both camera
            // and picker.
            mediaType = StartMediaType.IMAGE_CAMERA
        }
        // Removed before launching, so the static map keeps no reference once this activity owns
        // the callback.
        callbackMap.remove(callbackKey)
        SystemMediaUtils.startMedia(this, mediaType, object : SystemMediaUtils.StartMediaCallback {
            override fun onFailed(errCode: Int, msg: String) {
                goFinish()
            }

            // uri is kept as the fallback result for onActivityResult.
            override fun onSuccess(intent: Intent, uri: Uri, file: File) {
                mediaUri = uri
                startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE)
            }
        })
    }
}
