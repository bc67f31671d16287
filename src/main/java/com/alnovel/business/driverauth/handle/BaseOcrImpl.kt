package com.alnovel.business.driverauth.handle

import android.app.Activity
import android.content.Context
import com.alnovel.business.driverauth.CaptureActivity
import com.alnovel.business.driverauth.TakeVideoActivity
import com.alnovel.business.driverauth.model.OcrActionModel
import com.alnovel.business.driverauth.model.OcrPareParams
import com.alnovel.business.hybrid.model.OcrModelConfig
import com.alnovel.business.repo.model.camera.CameraParam
import com.cytavel.publicbundle.utils.JsonUtils

/**
 * A document handle: opens the capture screen for its action, the 5-s video camera when its config
 * asks for a video (request 1001 camera, 1002 album; the screen answers with the file's "path" and "isAlbum"), builds its page config and recognises
 * uploads until cancelled.
 */
abstract class BaseOcrImpl(val context: Context, val currentAction: OcrActionModel) : IOcrHandle {

    abstract val ocrTypeCode: String

    abstract fun createModelConfig(context: Context): OcrModelConfig

    abstract suspend fun onUploadSuccess(absolutePath: String, parse: OcrPareParams)

    private var cancelled = false

    override fun handleKey(): String = ocrTypeCode

    override fun loadConfig(context: Context): OcrModelConfig? =
        createModelConfig(context).also { it.uploadType = currentAction.uploadType }

    override suspend fun parse(imgUrl: String, params: OcrPareParams) {
        if (!cancelled) onUploadSuccess(imgUrl, params)
    }

    override fun cancel() {
        cancelled = true
    }

    override fun restart() {
        cancelled = false
    }

    private companion object {
        const val VIDEO_OCR_TYPE = 102
    }

    protected fun startCamera(param: CameraParam) = openCapture(param, 1001)

    protected fun startAlbum(param: CameraParam) = openCapture(param, 1002)

    private fun openCapture(param: CameraParam, requestCode: Int) {
        val activity = context as? Activity ?: return
        param.bizScene = currentAction.mBizScene
        val params = JsonUtils.toJson(param)
        if (currentAction.config?.ocrType == VIDEO_OCR_TYPE) TakeVideoActivity.start(activity, requestCode, params)
        else CaptureActivity.startForResult(activity, requestCode, params)
    }
}
