package com.cytavel.facebundle.business.tencent

import android.content.Context
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.model.AuthRequestInfo
import com.cytavel.facebundle.model.AuthSuccessData
import com.cytavel.facebundle.model.api.AuthErrorRequest
import com.cytavel.facebundle.net.repo.AuthRepo
import com.cytavel.networking.http.core.HiResponse
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError

/** Hands the server's verdict on a face check to the listener: its code and message either way. */
internal fun Context.handleAuthResponse(response: HiResponse<Any>, info: AuthRequestInfo) {
    TencentFaceAuthImpl.hideLoading()
    TencentFaceAuthImpl.listener?.reportVerdict(response)
}

internal fun IFaceAuth.OnAuthListener.reportVerdict(response: HiResponse<Any>) {
    if (response.isSuccess) {
        onAuthSuccess(AuthSuccessData().apply {
            code = response.code.toString()
            data = response.data?.toString()
        })
    } else {
        onAuthFailed(response.code.toString(), response.msg)
    }
}

/** Sends the SDK's error to the server for the transaction. */
internal suspend fun reportErrorInfo(transactionId: String, error: WbFaceError?) {
    try {
        AuthRepo.reportError(AuthErrorRequest(transactionId, error?.b(), error?.d(), error?.c()))
    } catch (_: Throwable) {
    }
}
