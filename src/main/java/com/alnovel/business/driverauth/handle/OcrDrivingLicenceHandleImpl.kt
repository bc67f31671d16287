/*
 * Runs the driving licence OCR step with type code "3". It opens the camera or album, builds the
 * capture page config, and in onUploadSuccess sends the uploaded image path to
 * AuthApi.ocrDrivingLicence. It reports either the server failure or an OcrResult through the
 * callbacks in OcrPareParams. currentAction from BaseOcrImpl supplies the scene and the vehicle
 * type.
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
import java.net.URLEncoder

/**
 * Description 驾驶证提交
 */
class OcrDrivingLicenceHandleImpl(context: Context, currentAction: OcrActionModel) :
    BaseOcrImpl(context, currentAction) {
    override fun openCamera() {
        // Only the camera request passes currentAction.vehicleType; the album request built below
        // leaves it out.
        val cameraParam =
            CameraParam(ocrTypeCode, "1", "1", vehicleType = currentAction.vehicleType)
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
        get() = "3"

    /**
     * Unlike the car handler, the sample image here is the same for every scene.
     */
    override fun createModelConfig(context: Context): OcrModelConfig {
        val msg = context.getString(R.string.hitch_ocr_top_message)
        val subDetailMsg =
            context.getString(R.string.hitch_ocr_sub_detail_msg_prd_new).run {
                if (this == null) {
                    null
                } else {
                    SpannedString.valueOf(this)
                }
            }
        val warnMsg = context.getString(R.string.hitch_ocr_warn_message)
        val defaultUrl =
            "https://resource.cdn.example/hitch_drawable_ocr_default.webp"
        return OcrModelConfig(topMessage = msg, subDetailMsg = subDetailMsg, detailWarnMsg = warnMsg,
            ocrType = "1", defaultUrl = defaultUrl, resultMessage = "\u62cd\u6444\u8981\u6c42\uff1a")
    }

    override suspend fun onUploadSuccess(absolutePath: String, parse: OcrPareParams) {
        // No ocrType argument is sent here, unlike the car and vehicle back handlers; the other
        // fields come from the current scene and from parse.
        val response = AuthApi.ocrDrivingLicence(
            imageUrl = absolutePath,
            bizScene = currentAction.mBizScene,
            itemType = parse.ocrType,
            fromType = parse.fromType,
            area = parse.area,
            vehicleType = parse.vehicleType
        )
        // A failed response invokes only failCallBack, with the server code and message, and
        // returns before any result is built.
        if (!response.isSuccess()) {
            parse.failCallBack?.invoke(response.code, response.msg)
            return
        }
        val responseMsg = OcrGetResponse.convertToString(response.data)
        var resModel: OcrGetResponse? = null
        try {
            // The result text is parsed back into OcrGetResponse itself; a parse failure leaves
            // resModel null.
            resModel = JsonUtils.fromJson(responseMsg, OcrGetResponse::class.java)
        } catch (e: Exception) {
            // unparsable result: fall back to the uploaded path
        }
        val ocrResult = OcrResult()
        ocrResult.validateResult = 1
        // Takes the server url when present, otherwise the uploaded path, then form-encodes it, so
        // "a/b c.jpg" becomes "a%2Fb+c.jpg".
        ocrResult.imageUrl = URLEncoder.encode(resModel?.url ?: absolutePath)
        // The raw response text is kept as it is, even when parsing failed, so callers still get
        // the OCR fields.
        ocrResult.ocrInfoString = responseMsg
        parse.successCallBack?.invoke(ocrResult)
    }
}
