/*
 * Defines the contract between an OCR screen and its presenter. The screen asks for display config
 * and drives capture, confirmation and activity results, and the presenter reports back through
 * View. The companion holds the status codes and request constants the two sides share.
 */
package com.cytavel.ocr.presenter

import android.content.Intent
import com.cytavel.bundlelibrary.business.presenter.common.BaseView
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.ocr.model.OcrModelConfig
import com.cytavel.ocr.model.OcrParseParam

interface OcrPresenter : BasePresenter {

    fun getConfig(): OcrModelConfig

    fun goCapture()

    fun setParams(param: OcrParseParam?)

    fun confirm()

    fun cancel()

    fun reset()

    /**
     * data is nullable, so implementations must accept a result that has no Intent.
     */
    fun onActivityResult(requestCode: Int, data: Intent?)

    interface View : ErrorMessageView, LoadingView, BaseView {

        /** 图片选择完毕 */
        fun onPicSelected(path: String)

        /** 状态变化 */
        fun onStatusChange(status: Int)

        /** 解析结果埋点 */
        fun onParseUbt(ocrStatus: String?, reason: String?)
    }

    /**
     * The seven status codes are distinct integers from 0 to 6 and are passed to onStatusChange.
     */
    companion object {
        const val OCR_STATUS_DEFAULT = 0
        const val OCR_STATUS_HAS_PIC = 1
        const val OCR_STATUS_UPLOADING = 2
        const val OCR_STATUS_UPLOADING_FAIL = 3
        const val OCR_STATUS_ANALYZE_FAIL = 4
        const val OCR_STATUS_SUCCESS = 5
        const val OCR_STATUS_SHOW_INFO_MSG = 6
        /**
         * Request code used for capture, so onActivityResult can tell the capture result apart by
         * requestCode.
         */
        const val REQUEST_CODE_CAPTURE = 1001
        const val DEFAULT_PRE_ZOOM_DURATION = 450L
    }
}
