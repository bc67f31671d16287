/*
 * Drives a photo-to-OCR flow. A subclass opens the capture screen through goCapture, and
 * onActivityResult stores the returned image path in mPath, which links capture to confirm.
 * confirm encodes that file to Base64 off the main thread, uploads it, and passes the resulting
 * URL to the subclass's onUploadSuccess. Subclasses report outcomes through doPareSuccess, which
 * returns the result to the caller as JSON and closes the view, or through doFailed. The view gets
 * numeric status codes at each step, and reset and cancel clear mPath.
 */
package com.cytavel.ocr.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.bundlelibrary.util.Base64
import com.cytavel.chezhu.hybrid.model.CameraParam
import com.cytavel.ocr.CaptureNewActivity
import com.cytavel.ocr.model.OcrParseParam
import com.cytavel.ocr.model.OcrResult
import com.cytavel.ocr.repo.user.UserRepo
import com.cytavel.publicbundle.utils.JsonUtils
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class OcrBasePresenterImpl(context: Context, val view: OcrPresenter.View) : AbstractMustLoginPresenter(context, view), OcrPresenter {
    protected var mPath: String? = null
    protected var mCallbackId: String? = null
    /**
     * Holds HITCH_NORMAL until setParams runs; after that, only "202" and "203" map to other
     * values, and null or any other scene maps back to HITCH_NORMAL.
     */
    protected var mBizScene: String = "HITCH_NORMAL"
    protected var mBizSceneCode: String? = null
    protected var mAnalyzeFailedTimes: Int = 0

    override fun setParams(param: OcrParseParam?) {
        mCallbackId = param?.callbackId
        mBizScene = convertToNumberBiz(param?.bizScene)
        // A null or empty bizScene falls back to "201"; goCapture sends this code with the capture
        // request.
        mBizSceneCode = param?.bizScene?.takeIf { it.isNotEmpty() } ?: "201"
    }

    protected fun goCapture(param: CameraParam) {
        context?.run {
            param.bizScene = mBizSceneCode
            // Request code 1001 must match the check in onActivityResult. The cast fails if the
            // presenter was built with a non-Activity context.
            CaptureNewActivity.startForResult(this as Activity, 1001, JsonUtils.toJson(param))
        }
    }

    override fun confirm() {
        coroutine.launch {
            view.onStatusChange(2)
            val path = mPath
            // onActivityResult stores "" when no path came back, so this check catches it and
            // reports failure without uploading.
            if (path.isNullOrEmpty()) {
                doFailed()
                return@launch
            }
            val base64str = withContext(Dispatchers.IO) {
                Base64.encodeFile(path, FAULTSIZE)
            }
            // If encoding returns null, an empty string is still uploaded, and the response check
            // below decides the outcome.
            val base64 = base64str ?: ""

            val uploadRes = UserRepo.uploadImage(base64, IMAGE_TYPE_HITCH_DRIVER)
            // Treats a failed call, missing data or a blank URL all as failure.
            if (!uploadRes.isSuccess || uploadRes.data == null || uploadRes.data!!.url.isNullOrBlank()) {
                doFailed()
                return@launch
            }
            onUploadSuccess(uploadRes.data?.url ?: "")
        }
    }

    protected abstract suspend fun onUploadSuccess(url: String)

    protected suspend fun doPareSuccess(result: OcrResult<*>?) {
        view.onStatusChange(5)
        Intent().apply {
            putExtra("key_callback_id", mCallbackId)
            putExtra("key_scan_code_result", JsonUtils.toJson(result))
            view.setResult(Activity.RESULT_OK, this)
        }
        // The pause keeps status 5 visible before the screen closes.
        delay(DEFAULT_STATUS_DURATION)
        view.finish()
    }

    protected suspend fun doAnalyzeFailedTimeOut(url: String?): Boolean {
        if(TextUtils.isEmpty(url)){
            return false
        }
        // The count persists across attempts on this presenter, and empty URLs are not counted.
        // For example, on the third non-empty call the count goes from 2 to 3, which is not below
        // 3, so a fallback result is delivered, the count resets to 0 and the method returns true.
        mAnalyzeFailedTimes++
        if (mAnalyzeFailedTimes < 3)
            return false
        onAnalyzeFailedTimeOut(URLEncoder.encode(url))
        mAnalyzeFailedTimes = 0
        return true
    }

    private suspend fun onAnalyzeFailedTimeOut(url: String) {
        val result = OcrResult<Any>().apply {
            // The fallback carries no OCR data, only the URL-encoded image URL with validateResult
            // set to 1.
            validateResult = 1
            imageUrl = url
            ocrInfo = null
        }
        doPareSuccess(result)
    }

    protected suspend fun doFailed() {
        view.onStatusChange(3)
        // After the pause, the status moves on from 3 to 4.
        delay(DEFAULT_STATUS_DURATION)
        view.onStatusChange(4)
    }

    override fun cancel() {
        mPath = null
        view.finish()
    }

    override fun reset() {
        mPath = null
        view.onPicSelected("")
        view.onStatusChange(0)
    }

    override fun onActivityResult(requestCode: Int, data: Intent?) {
        if (requestCode != 1001 || data == null)
            return
        // A missing "path" extra becomes "", which confirm later treats as failure.
        mPath = data.getStringExtra("path") ?: ""
        view.onPicSelected(mPath ?: "")
        view.onStatusChange(1)
    }

    private fun convertToNumberBiz(bizScene: String?): String {
        return when (bizScene) {
            "202" -> "HITCH_ECONOMIC"
            "203" -> "HITCH_DELIVERY"
            else -> "HITCH_NORMAL"
        }
    }

    companion object {
        const val DEFAULT_STATUS_DURATION = 800L
        const val FAULTSIZE = 800
        const val IMAGE_TYPE_HITCH_DRIVER = 12
    }
}
