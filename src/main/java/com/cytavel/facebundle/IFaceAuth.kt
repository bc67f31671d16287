package com.cytavel.facebundle

import android.content.Context
import com.cytavel.facebundle.model.AuthRequestInfo
import com.cytavel.facebundle.model.AuthSuccessData

/**
 * A face-liveness provider. Results reach OnAuthListener under several names; each unhandled one
 * passes on to the next: onError -> onAuthFailed -> onFail -> onAuthResult, and
 * onAuthSuccess -> onSuccess -> onAuthResult.
 */
interface IFaceAuth {

    fun start(context: Context?, data: AuthRequestInfo, listener: OnAuthListener)

    interface OnAuthListener {

        fun onAuthResult(code: String? = null, message: String? = null) {}

        fun onSuccess(data: AuthSuccessData?) {
            onAuthResult(data?.code, data?.data)
        }

        fun onAuthSuccess(data: AuthSuccessData) {
            onSuccess(data)
        }

        fun onFail(code: String?, errMsg: String?) {
            onAuthResult(code, errMsg)
        }

        fun onAuthFailed(code: String? = null, msg: String?) {
            onFail(code, msg)
        }

        fun onError(code: String? = null, msg: String?) {
            onAuthFailed(code, msg)
        }
    }
}
