/*
 * Runs the car-photo recognition step. It starts capture with its own camera parameters and sends
 * the uploaded image URL to DriverRepo.pareOCRCar. It then converts the returned string through
 * OcrCarResponse and OcrH5CarInfo and hands the wrapped result to doPareSuccess from the base
 * presenter. Both failure branches send a "2" tracking event with the response message, while
 * success sends "1" only after doPareSuccess has run.
 */
package com.cytavel.ocr.presenter

import android.content.Context
import androidx.core.text.toSpanned
import com.cytavel.chezhu.hybrid.model.CameraParam
import com.cytavel.majia.R
import com.cytavel.ocr.model.OcrCarResponse
import com.cytavel.ocr.model.OcrH5CarInfo
import com.cytavel.ocr.model.OcrModelConfig
import com.cytavel.ocr.model.OcrResult
import com.cytavel.ocr.repo.driver.DriverRepo
import java.net.URLEncoder

class OcrCarPresenterImpl(context: Context, view: OcrPresenter.View) : OcrBasePresenterImpl(context, view) {

    override fun goCapture() {
        goCapture(CameraParam("5", "1", "1"))
    }

    override suspend fun onUploadSuccess(url: String) {
        // The literal 9 and the inherited mBizScene go straight to the repository call.
        val response = DriverRepo.pareOCRCar(url, 9, mBizScene)
        if (response.isSuccess()) {
            // The cast throws if data is null or not a String, so a successful response must carry
            // a string payload.
            val data = OcrCarResponse.convert(response.data as String)
            // If the payload fails to convert, this reports a failure and a tracking event.
            if (data == null) {
                view.onParseUbt("2", response.msg)
                doFailed()
                return
            }
            val result = OcrResult<Any>().apply {
                validateResult = 1
                // The single-argument encode uses the platform default charset.
                imageUrl = URLEncoder.encode(url)
                ocrInfo = OcrH5CarInfo.convert(data)
            }
            doPareSuccess(result)
            view.onParseUbt("1", "")
        } else {
            view.onParseUbt("2", response.msg)
            // doFailed runs only when doAnalyzeFailedTimeOut returns false, which leaves the
            // timeout path to handle the rest.
            if (!doAnalyzeFailedTimeOut(url)) {
                doFailed()
            }
        }
    }

    override fun getConfig(): OcrModelConfig {
        return OcrModelConfig(
                context?.getString(R.string.hitch_ocr_top_message_car),
                context?.getString(R.string.hitch_ocr_sub_detail_msg_car_prd)?.toSpanned(),
                R.drawable.hitch_drawable_ocr_real_car_default,
                context?.getString(R.string.hitch_ocr_car_warn_message),
                "3"
        )
    }
}
