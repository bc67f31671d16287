/*
 * Runs the driver-licence recognition step. It sends the uploaded image URL to
 * DriverRepo.pareOCRDriverLicense and converts the string payload through OcrGetResponse and
 * OcrInfo. It then passes the wrapped OcrResult to the inherited doPareSuccess, followed by a "1"
 * tracking event. A failed request sends "2" with its message, and falls back to doFailed only
 * when doAnalyzeFailedTimeOut returns false.
 */
package com.cytavel.ocr.presenter

import android.content.Context
import androidx.core.text.toSpanned
import com.cytavel.chezhu.hybrid.model.CameraParam
import com.cytavel.majia.R
import com.cytavel.ocr.model.OcrGetResponse
import com.cytavel.ocr.model.OcrInfo
import com.cytavel.ocr.model.OcrModelConfig
import com.cytavel.ocr.model.OcrResult
import com.cytavel.ocr.repo.driver.DriverRepo
import java.net.URLEncoder

class OcrPresenterImpl(context: Context, view: OcrPresenter.View) : OcrBasePresenterImpl(context, view) {

    override fun goCapture() {
        goCapture(CameraParam("3", "1", "1"))
    }

    override suspend fun onUploadSuccess(url: String) {
        val response = DriverRepo.pareOCRDriverLicense(url = url, bizScene = mBizScene)
        if (response.isSuccess()) {
            // The cast throws if data is null or not a String.
            val data = OcrGetResponse.convert(response.data as String)
            // Reports failure without a tracking event when conversion yields null.
            data ?: run {
                doFailed()
                return
            }
            // validateResult is 1 on this success path, and the URL is percent-encoded before it
            // is stored.
            val result = OcrResult<Any>().apply {
                validateResult = 1
                imageUrl = URLEncoder.encode(url)
                ocrInfo = OcrInfo.convert(data)
            }
            doPareSuccess(result)
            view.onParseUbt("1", "")
        } else {
            view.onParseUbt("2", response.msg)
            if (!doAnalyzeFailedTimeOut(url)) {
                doFailed()
            }
        }
    }

    /**
     * Because context is nullable, each text may be null; the sub-detail string is wrapped as a
     * Spanned without parsing any markup.
     */
    override fun getConfig(): OcrModelConfig {
        return OcrModelConfig(
                context?.getString(R.string.hitch_ocr_top_message),
                context?.getString(R.string.hitch_ocr_sub_detail_msg_prd)?.toSpanned(),
                R.drawable.hitch_drawable_ocr_default,
                context?.getString(R.string.hitch_ocr_warn_message),
                "1"
        )
    }
}
