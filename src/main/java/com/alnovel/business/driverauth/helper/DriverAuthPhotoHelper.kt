/*
 * Turns a picked or captured photo into a base64 string and answers the web page's JS call with
 * it. When there is no callbackId, both handlers return without answering. They report
 * callbackFail when no image source is found or compression gives null. Otherwise they send a
 * PhotoResult as JSON through callbackOk.
 */
package com.alnovel.business.driverauth.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cytavel.bundlelibrary.util.GetImagePathUtil
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.routerprotocol.service.driverauth.model.ServiceCallContext
import com.carkey.hybrid.JsCallProto
import com.alnovel.business.driverauth.model.PhotoResult
import com.alnovel.business.utils.ImageCompressionUtil

/**
 * DriverAuth 拍照工具类。
 */
object DriverAuthPhotoHelper {

    suspend fun handleDriverAuthGalleryResult(context: Context,serviceCallContext: ServiceCallContext, jsCallProto: JsCallProto?, data: Intent?) {
        // Without a callbackId there is no one to answer, so neither success nor failure is sent.
        val callbackId = jsCallProto?.callbackId ?: return
        val imageUri = data?.data
        if (imageUri == null) {
            serviceCallContext.jsCallbackHandler?.callbackFail(callbackId)
            return
        }

        // Both handlers pass the same limit of 512 to the compression utility.
        val base64String = ImageCompressionUtil.convertImageUriToBase64(context, imageUri, 512)
        if (base64String != null) {
            serviceCallContext.jsCallbackHandler?.callbackOk(JsonUtils.toJson(PhotoResult(base64String)), callbackId)
        } else {
            serviceCallContext.jsCallbackHandler?.callbackFail(callbackId)
        }
    }

    suspend fun handleDriverAuthCameraResult(context: Context,serviceCallContext: ServiceCallContext, jsCallProto: JsCallProto?, data: Uri?, photoPath: String?) {
        val callbackId = jsCallProto?.callbackId ?: return
        // A returned Uri is resolved to a file path first. If that gives null, or no Uri came
        // back, the caller's photoPath is used.
        val filePath = if (data != null) {
            GetImagePathUtil.getImagePath(context, data) ?: photoPath
        } else {
            photoPath
        }

        // Catches both a missing path and an empty string.
        if (filePath.isNullOrEmpty()) {
            serviceCallContext.jsCallbackHandler?.callbackFail(callbackId)
            return
        }

        val base64String = ImageCompressionUtil.convertImagePathToBase64(filePath, 512)
        if (base64String != null) {
            serviceCallContext.jsCallbackHandler?.callbackOk(JsonUtils.toJson(PhotoResult(base64String)), callbackId)
        } else {
            serviceCallContext.jsCallbackHandler?.callbackFail(callbackId)
        }
    }
}
