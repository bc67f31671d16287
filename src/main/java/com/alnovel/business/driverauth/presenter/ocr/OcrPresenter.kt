/*
 * Declares the two sides of the multi-document OCR screen. The presenter takes the request, intent
 * results and button actions. The View takes what the screen shows (background, page config,
 * picture path, status) and can set a result and finish.
 */
package com.alnovel.business.driverauth.presenter.ocr

import android.content.Intent
import com.alnovel.business.driverauth.handle.BackgroundInfo
import com.alnovel.business.driverauth.model.OcrActionModel
import com.alnovel.business.hybrid.model.OcrModelConfig
import com.alnovel.business.hybrid.model.OcrParseParam
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** The multi-document OCR screen: one action per document, each guided, captured, uploaded and recognised. */
interface OcrPresenter : BasePresenter {
    fun setStatus(status: Int)
    /**
     * Takes no result code, unlike CapturePresenter's, so only the intent carries the answer.
     */
    fun onActivityResult(requestCode: Int, data: Intent?)
    fun onParamsReceived(data: OcrParseParam?)
    fun cancelAnalysis()
    fun loadNetConfig()
    fun getCurrentActionModel(): OcrActionModel?
    fun getHandleKey(): String?
    fun restoreOcrState()
    fun finishWithResult()
    fun refreshUploadState()
    /**
     * Nullable: there may be no config for the current action.
     */
    fun fetchModelConfig(): OcrModelConfig?
    fun confirmVideo()
    fun confirm()
    fun previewPicture()
    fun restartAnalysis()
    /**
     * A suspend function, so callers must invoke it from a coroutine.
     */
    suspend fun onUploadSuccess(imgUrl: String)
    fun capture()
    fun finishPage()

    interface View : ErrorMessageView {
        fun updateBackground(colorInfo: BackgroundInfo)
        fun applyConfig(ocrModelConfig: OcrModelConfig)
        fun showPicture(path: String)
        fun refreshView()
        fun updateStatus(status: Int)
        // Both arguments may be null.
        fun trackIdentifyResult(ocrStatus: String?, reason: String?)
        fun setResult(resultCode: Int, data: Intent?)
        fun finish()
    }
}
