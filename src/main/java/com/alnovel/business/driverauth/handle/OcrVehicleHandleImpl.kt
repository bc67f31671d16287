/*
 * Runs vehicle-licence recognition on top of BaseOcrImpl. It supplies the texts and sample image
 * for the OCR screen, and opens the camera or album with type code "4". onUploadSuccess takes the
 * uploaded image url and asks AuthApi for the recognition result. A successful response becomes an
 * OcrResult handed to params.successCallBack; otherwise the server code and message go to
 * params.failCallBack.
 */
package com.alnovel.business.driverauth.handle

import android.content.Context
import android.text.SpannedString
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.JsonUtils
import com.alnovel.business.driverauth.model.OcrActionModel
import com.alnovel.business.driverauth.model.OcrPareParams
import com.alnovel.business.hybrid.model.OcrModelConfig
import com.alnovel.business.repo.api.AuthApi
import com.alnovel.business.repo.model.camera.CameraParam
import com.cytavel.ocr.model.OcrGetResponse
import com.alnovel.business.repo.model.ocr.OcrResult
import com.cytavel.ocr.model.OcrVehicleLicenceResponse
import java.net.URLEncoder

/**
 * 行驶证识别
 */
class OcrVehicleHandleImpl(context: Context, currentAction: OcrActionModel) : BaseOcrImpl(context, currentAction) {
    override fun createModelConfig(context: Context): OcrModelConfig {
        // ocrType here is "2", which differs from the "4" that ocrTypeCode supplies for opening
        // the camera and album.
        return OcrModelConfig(
            topMessage = context.getString(R.string.hitch_ocr_top_message_vehicle),
            subDetailMsg = context.getString(R.string.hitch_ocr_sub_detail_msg_prd)?.let { SpannedString.valueOf(it) },
            detailWarnMsg = context.getString(R.string.hitch_ocr_driving_warn_message),
            ocrType = "2",
            resultMessage = "拍摄要求：",
            defaultUrl = "https://static.example/hitch_drawable_ocr_vehicle_licence_default.webp"
        )
    }

    override suspend fun onUploadSuccess(imageUrl: String, params: OcrPareParams) {
        // The scene comes from currentAction; type, origin, area and vehicle type all come from
        // the caller's params.
        val response = AuthApi.getOcrResult(imageUrl, bizScene = currentAction.mBizScene,
            ocrType = params.ocrType, fromType = params.fromType, area = params.area, vehicleType = params.vehicleType)

        if (response.isSuccess) {
            val ocrString = OcrGetResponse.convertToString(response.data)
            var infoResponse: OcrVehicleLicenceResponse? = null

            try {
                // Parsing only chooses which url is returned; ocrInfoString below keeps the raw
                // converted string either way.
                infoResponse = JsonUtils.fromJson(ocrString, OcrVehicleLicenceResponse::class.java)
            } catch (e: Exception) {
                // unparsable result: fall back to the uploaded image url
            }
            val result = OcrResult().apply {
                // Set to 1 for every successful response, even when the body could not be parsed.
                this.validateResult = 1
                // The url from the parsed response wins over the uploaded one. The single-argument
                // encode uses the platform default charset.
                this.imageUrl = URLEncoder.encode(infoResponse?.url ?: imageUrl)
                this.ocrInfoString = ocrString
            }
            params.successCallBack?.invoke(result)
        } else {
            params.failCallBack?.invoke(response.code, response.msg)
        }
    }

    override fun openCamera() {
        startCamera(CameraParam(ocrTypeCode, "1", "1"))
    }

    override fun openAlbum() {
        // Passes the literal "4" that ocrTypeCode returns, so both entry points use the same OCR
        // type.
        startAlbum(CameraParam("4", "1", "1"))
    }

    override val ocrTypeCode: String
        get() = "4"
}
