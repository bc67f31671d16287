/*
 * Runs the OCR step for the back of the vehicle licence with type code "6". The camera and album
 * open with the same parameters. onUploadSuccess sends the uploaded image path to
 * AuthApi.ocrVehicleLicence, parses the reply as OcrVehicleLicenceResponse, and hands either the
 * failure or an OcrResult to the callbacks in OcrPareParams.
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

class OcrVehicleBackHandleImpl(context: Context, currentAction: OcrActionModel) :
    BaseOcrImpl(context, currentAction) {
    /**
     * Camera and album both pass ocrTypeCode "6" and the same two flags, with no vehicle type.
     */
    override fun openCamera() {
        val cameraParam =
            CameraParam(ocrTypeCode, "1", "1")
        startCamera(cameraParam)
    }

    override fun openAlbum() {
        val cameraParam = CameraParam(
            ocrTypeCode,
            "1",
            "1"
        )
        startAlbum(cameraParam)
    }

    override val ocrTypeCode: String
        get() = "6"

    /**
     * The sample image URL is fixed and does not depend on the scene.
     */
    override fun createModelConfig(context: Context): OcrModelConfig {
        val msg = context.getString(R.string.hitch_ocr_top_message_vehicle_back)
        val subDetailMsg =
            context.getString(R.string.hitch_ocr_sub_detail_msg_prd_new).run {
                if (this == null) {
                    null
                } else {
                    SpannedString.valueOf(this)
                }
            }
        val warnMsg = context.getString(R.string.hitch_ocr_driving_warn_message)
        val defaultUrl =
            "https://m.app.example/resource/assets/12417/tWO68Bmx0Q.png?x-oss-process=image/quality,q_80"
        return OcrModelConfig(topMessage = msg, subDetailMsg = subDetailMsg, detailWarnMsg = warnMsg,
            ocrType = "2", defaultUrl = defaultUrl, resultMessage = "\u62cd\u6444\u8981\u6c42\uff1a")
    }

    override suspend fun onUploadSuccess(absolutePath: String, parse: OcrPareParams) {
        // The numeric ocrType 6 matches the string ocrTypeCode "6"; the scene comes from
        // currentAction and the rest from parse.
        val response = AuthApi.ocrVehicleLicence(
            imageUrl = absolutePath,
            ocrType = 6,
            bizScene = currentAction.mBizScene,
            itemType = parse.ocrType,
            fromType = parse.fromType,
            area = parse.area,
            vehicleType = parse.vehicleType
        )
        // A failed response goes only to failCallBack, with the server code and message, and
        // nothing else runs.
        if (!response.isSuccess()) {
            parse.failCallBack?.invoke(response.code, response.msg)
            return
        }
        val responseMsg = OcrGetResponse.convertToString(response.data)
        var resModel: OcrVehicleLicenceResponse? = null
        try {
            // If parsing throws, resModel stays null and the uploaded path is used for the image
            // URL.
            resModel = JsonUtils.fromJson(responseMsg, OcrVehicleLicenceResponse::class.java)
        } catch (e: Exception) {
            // unparsable result: fall back to the uploaded path
        }
        val ocrResult = OcrResult()
        ocrResult.validateResult = 1
        // Uses the parsed url if it is non-null, otherwise absolutePath, form-encoded so "a/b
        // c.jpg" becomes "a%2Fb+c.jpg".
        ocrResult.imageUrl = URLEncoder.encode(resModel?.url ?: absolutePath)
        // validateResult above is always 1 here, and the raw text goes out unchanged even when
        // parsing failed.
        ocrResult.ocrInfoString = responseMsg
        parse.successCallBack?.invoke(ocrResult)
    }
}
