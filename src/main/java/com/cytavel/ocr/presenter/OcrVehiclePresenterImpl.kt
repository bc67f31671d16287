/*
 * Runs the vehicle-licence recognition step. It posts the uploaded image URL to
 * DriverRepo.pareOCRDrivingLicense and converts the string payload through
 * OcrVehicleLicenceResponse and OcrH5VehicleInfo. It then hands an OcrResult to the inherited
 * doPareSuccess. Success sends a "1" tracking event, and a failed request sends "2" with the
 * server message. getConfig supplies the vehicle-specific texts and placeholder image, reusing the
 * driver-licence sub-detail string.
 */
package com.cytavel.ocr.presenter

import android.content.Context
import androidx.core.text.toSpanned
import com.cytavel.chezhu.hybrid.model.CameraParam
import com.cytavel.majia.R
import com.cytavel.ocr.model.OcrH5VehicleInfo
import com.cytavel.ocr.model.OcrModelConfig
import com.cytavel.ocr.model.OcrResult
import com.cytavel.ocr.model.OcrVehicleLicenceResponse
import com.cytavel.ocr.repo.driver.DriverRepo
import java.net.URLEncoder

class OcrVehiclePresenterImpl(context: Context, view: OcrPresenter.View) : OcrBasePresenterImpl(context, view) {

    override fun goCapture() {
        goCapture(CameraParam("4", "1", "1"))
    }

    override suspend fun onUploadSuccess(url: String) {
        val response = DriverRepo.pareOCRDrivingLicense(url = url, bizScene = mBizScene)
        if (response.isSuccess()) {
            // The cast throws if data is null or not a String. A null conversion result reports a
            // failure.
            val data = OcrVehicleLicenceResponse.convert(response.data as String)
            data ?: run {
                doFailed()
                return
            }
            // The result is typed Any, so the converted vehicle info sits in the same field the
            // other presenters fill. validateResult is 1 and the URL is percent-encoded.
            val result = OcrResult<Any>().apply {
                validateResult = 1
                imageUrl = URLEncoder.encode(url)
                ocrInfo = OcrH5VehicleInfo.convert(data)
            }
            doPareSuccess(result)
            view.onParseUbt("1", "")
        } else {
            // The message is tracked first, and then either the timeout handling or doFailed takes
            // over.
            view.onParseUbt("2", response.msg)
            if (!doAnalyzeFailedTimeOut(url)) {
                doFailed()
            }
        }
    }

    /**
     * Every text depends on the nullable context and may be null, while the drawable id and the
     * "2" code are fixed.
     */
    override fun getConfig(): OcrModelConfig {
        return OcrModelConfig(
                context?.getString(R.string.hitch_ocr_top_message_vehicle),
                context?.getString(R.string.hitch_ocr_sub_detail_msg_prd)?.toSpanned(),
                R.drawable.hitch_drawable_ocr_vehicle_licence_default,
                context?.getString(R.string.hitch_ocr_driving_warn_message),
                "2"
        )
    }
}
