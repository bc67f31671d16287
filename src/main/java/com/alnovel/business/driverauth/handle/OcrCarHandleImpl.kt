/*
 * Runs the car-photo OCR step. It opens the camera or album with type code "5" and builds the page
 * config shown around the capture. onUploadSuccess then sends the uploaded image path to
 * AuthApi.ocrCar and reports the outcome through the callbacks carried in OcrPareParams.
 * BaseOcrImpl supplies startCamera, startAlbum and currentAction, whose mBizScene is read both
 * here and in the request.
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
import com.cytavel.ocr.model.OcrCarResponse
import com.cytavel.ocr.model.OcrGetResponse
import com.alnovel.business.repo.model.ocr.OcrResult
import java.net.URLEncoder

class OcrCarHandleImpl(context: Context, currentAction: OcrActionModel) :
    BaseOcrImpl(context, currentAction) {
    /**
     * Camera and album get identical parameters, with "5" written literally rather than read from
     * ocrTypeCode.
     */
    override fun openCamera() {
        val cameraParam =
            CameraParam("5", "1", "1")
        startCamera(cameraParam)
    }

    override fun openAlbum() {
        val cameraParam = CameraParam(
            "5",
            "1",
            "1"
        )
        startAlbum(cameraParam)
    }

    override val ocrTypeCode: String
        get() = "5"

    override fun createModelConfig(context: Context): OcrModelConfig {
        val msg = context.getString(R.string.hitch_ocr_top_message_car)
        val subDetailMsg =
            context.getString(R.string.hitch_ocr_sub_detail_msg_car_prd).run {
                if (this == null) {
                    null
                } else {
                    SpannedString.valueOf(this)
                }
            }
        val warnMsg = context.getString(R.string.hitch_ocr_car_warn_message)
        // Scene "203" gets its own sample image; every other scene, null included, uses the shared
        // car sample.
        val defaultUrl = if (currentAction.mBizScene == "203") {
            "https://m.app.example/resource/assets/07251/aY_l5jY1v0.png"
        } else {
            "https://resource.cdn.example/hitch_drawable_ocr_real_car_default.webp"
        }
        return OcrModelConfig(topMessage = msg, subDetailMsg = subDetailMsg, detailWarnMsg = warnMsg,
            ocrType = "3", pageType = 101, defaultUrl = defaultUrl, resultMessage = "\u62cd\u6444\u8981\u6c42\uff1a")
    }

    override suspend fun onUploadSuccess(absolutePath: String, parse: OcrPareParams) {
        // The request sends the fixed ocrType 9, the current scene, and the item type, source,
        // area and vehicle type taken from parse.
        val response = AuthApi.ocrCar(
            imageUrl = absolutePath,
            ocrType = 9,
            bizScene = currentAction.mBizScene,
            itemType = parse.ocrType,
            fromType = parse.fromType,
            area = parse.area,
            vehicleType = parse.vehicleType
        )
        // On a failed response only failCallBack fires, with the server code and message, and no
        // OcrResult is built.
        if (!response.isSuccess()) {
            parse.failCallBack?.invoke(response.code, response.msg)
            return
        }
        val responseMsg = OcrGetResponse.convertToString(response.data)
        var resModel: OcrCarResponse? = null
        // If parsing throws, resModel stays null, so the image URL falls back to absolutePath
        // while the raw text is still kept in ocrInfoString.
        try {
            resModel = JsonUtils.fromJson(responseMsg, OcrCarResponse::class.java)
        } catch (e: Exception) {
            // unparsable result: fall back to the uploaded path
        }
        val ocrResult = OcrResult()
        // validateResult is 1 on every path that gets here, whether or not the response parsed.
        ocrResult.validateResult = 1
        // Uses the server url if it is present and non-null, otherwise the uploaded path, then
        // form-encodes it, e.g. "a/b c.jpg" becomes "a%2Fb+c.jpg".
        ocrResult.imageUrl = URLEncoder.encode(resModel?.url ?: absolutePath)
        ocrResult.ocrInfoString = responseMsg
        parse.successCallBack?.invoke(ocrResult)
    }
}
