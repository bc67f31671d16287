/*
 * Runs a Tencent cloud face verification and reports its outcome through an IFaceAuth listener,
 * keeping context, listener, loading dialog and a busy flag in one shared singleton state. start
 * stores the context and listener and asks for permissions; only on grant does
 * openCloudFaceService build the SDK Bundle from the request data and launch the SDK. When the SDK
 * result is taken, the result strings are picked by videoMode and passed to checkAuthData, which
 * sends an AuthCallbackRequest through AuthRepo and hands the response on. Each failure path calls
 * the listener and writes an event through logAuthEvent.
 */
package com.cytavel.facebundle.business.tencent

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.model.AuthRequestInfo
import com.cytavel.facebundle.model.ResponseData
import com.cytavel.facebundle.model.TencentRequestData
import com.cytavel.facebundle.model.TencentResponseData
import com.cytavel.facebundle.model.api.AuthCallbackRequest
import com.cytavel.facebundle.net.repo.AuthRepo
import com.cytavel.facebundle.permission.FaceAuthPermissionDelegate
import com.cytavel.facebundle.ubt.AuthPageUbtLogValues
import com.cytavel.facebundle.ubt.AuthUbt
import com.cytavel.facebundle.ubt.event.AuthEvent
import com.cytavel.facebundle.util.toJsonString
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

object TencentFaceAuthImpl: LoadingView, IFaceAuth {

    /**
     * Set by start and read by showLoading, so the dialog attaches to the context of the most
     * recent start call.
     */
    private var context: Context? = null
    /**
     * Blocks a second SDK launch while one is running; it is cleared in each SDK callback and in
     * the launch catch block.
     */
    private var inService = false
    private var loadingDialog: HMUILoadingDialog? = null

    /**
     * Shared by all calls, so each start replaces the listener that later callbacks report to.
     */
    var listener: IFaceAuth.OnAuthListener? = null

    /**
     * With a null context nothing runs, and the listener is never called. Denial reports the
     * camera-tips string and logs a user-cancel event with "permission deny!".
     */
    override fun start(context: Context?, data: AuthRequestInfo, listener: IFaceAuth.OnAuthListener) {
        this.context = context
        this.listener = listener
        context?.apply {
            FaceAuthPermissionDelegate(this, object: FaceAuthPermissionDelegate.PermissionCallback{
                override fun onGranted() {
                    openCloudFaceService(this@apply, data)
                }

                override fun onDenied() {
                    this@TencentFaceAuthImpl.listener?.onAuthFailed(msg = this@apply.getString(R.string.hello_permission_camera_tips))
                    logAuthEvent(this@apply, data, AuthPageUbtLogValues.FACE_AUTH_USER_CANCEL, "permission deny!")
                }

            }).requestPermissions()
        }
    }

    private fun openCloudFaceService(
        context: Context,
        info: AuthRequestInfo
    ) {
        // GRADE is the mode passed to every InputData built here.
        val mode = FaceVerifyStatus.Mode.GRADE
        // When requestData or its tencentRequestData is null the whole block is skipped, so no
        // event is logged and the listener gets no call.
        info.requestData?.tencentRequestData?.apply tencentData@{
            //处理多次点击的情况
            if (inService) {
                Log.i("xxxx,", "already in Service!No more clicks!")
                return@tencentData
            }
            // Set before the Bundle is built, so any later launch attempt returns early until a
            // callback or the catch block clears it.
            inService = true
            val bundle = Bundle().apply {
                val inputData = WbCloudFaceVerifySdk.InputData(
                    orderNo, appId, version, nonce, userId, sign, mode,
                    "YOUR_KEY_LICENCE"
                )
                putSerializable("inputData", inputData)
                putBoolean("isSimpleMode", true)
                putString("colorMode", "white")
                // Example: videoMode 0 writes videoUpload=false and returnVideo=false, 1 writes
                // videoUpload=true, and 2 or 3 write both as true plus the public key and IV. Any
                // other value writes none of these keys.
                when (videoMode) {
                    // 不引导录制视频
                    0 -> {
                        putVideoParams(
                            this@apply,
                            this@tencentData,
                            uploadVideo = false,
                            returnVideo = false,
                            privateKeys = false
                        )
                    }

                    // 引导录制视频
                    1 -> {
                        putVideoParams(this@apply, this@tencentData, true, returnVideo = false, privateKeys = false)
                    }

                    // 引导录制视频，返回视频
                    2, 3 -> {
                        putVideoParams(this@apply, this@tencentData, true, returnVideo = true, privateKeys = true)
                    }
                }
            }
            // Logged before the SDK call, so a call that throws leaves this event followed by
            // FACE_AUTH_START_FAILURE.
            logAuthEvent(context, info, AuthPageUbtLogValues.FACE_AUTH_START_SUCCESS)
            //拉起微众刷脸服务
            try {

                // The first a call takes the Bundle and a listener; only when that listener's
                // no-argument a() fires is the second a call made, whose lambda receives the
                // result.
                WbCloudFaceVerifySdk.a().apply {
                    a(
                        context, bundle,
                        object : WbCloudFaceVerifyLoginListener {
                            override fun a() {
                                WbCloudFaceVerifySdk.a().a(
                                    context
                                ) { result ->
                                    //设置为可点击态
                                    inService = false
                                    //刷脸结束，查看结果
                                    if (result != null) {
                                        if (result.a()) {
                                            val resultSimple = result.i()
                                            //刷脸成功
                                            //活体检测最佳图
                                            var scanImageString = ""
                                            //视频录制活检模式下，返回的视频帧合成图
                                            var encryptAESKeyString = ""
                                            //当SDK使用串脸+水纹防御服务 时返回，服务端判断服务 需要的校验字段（原identifyStr字段）；其余情况返回空串（原 string 为空串）
                                            var livenessImageString = ""
                                            //视频录制活检/静默模式下，返回的视频
                                            var simpleVideoEncryptString = ""
                                            // 视频加密密钥
                                            var encryptKey = ""
                                            scanImageString = resultSimple.c() ?: ""

                                            // Example: mode 0, 1 or 3 takes the a() and b()
                                            // strings; modes 2 and 3 also take d() and e(). Mode 2
                                            // with a blank d() falls back to a() and b() and
                                            // clears encryptKey.
                                            if (videoMode != 2) {
                                                encryptAESKeyString = resultSimple.a() ?: ""
                                                livenessImageString = resultSimple.b() ?: ""
                                            }

                                            if (videoMode == 2 || videoMode == 3) {
                                                simpleVideoEncryptString = resultSimple.d() ?: ""
                                                encryptKey = resultSimple.e() ?: ""
                                                if (videoMode == 2 && simpleVideoEncryptString.isNullOrBlank()) {
                                                    encryptAESKeyString = resultSimple.a() ?: ""
                                                    livenessImageString = resultSimple.b() ?: ""
                                                    encryptKey = ""
                                                }
                                            }

                                            checkAuthData(
                                                context,
                                                encryptAESKeyString,
                                                livenessImageString,
                                                scanImageString,
                                                info,
                                                uploadImage,
                                                simpleVideoEncryptString,
                                                encryptKey,

                                                )
                                            // checkAuthData only launches a coroutine, so this
                                            // event is written before the server call finishes.
                                            logAuthEvent(context, info, AuthPageUbtLogValues.FACE_AUTH_SUCCESS)
                                        } else {
                                            //刷脸业务失败
                                            listener?.onAuthFailed(result.h().b(), result.h().d())
                                            // The failure is reported to the listener first, then
                                            // sent for error reporting; code "41000" selects the
                                            // user-cancel event and any other code the failure
                                            // event.
                                            errorInfoCollection(result.h(), info.transactionId, )
                                            val event = if (result.h().b() == "41000") {
                                                AuthPageUbtLogValues.FACE_AUTH_USER_CANCEL
                                            } else {
                                                AuthPageUbtLogValues.FACE_AUTH_FAILURE
                                            }

                                            logAuthEvent(context, info, event, result.h().b())
                                        }
                                    }
                                }
                            }

                            override fun a(error: WbFaceError?) {
                                //登录结束，查看结果
                                //设置为可点击态
                                inService = false
                                // With a null error, both listener arguments are null and the
                                // event message is the string "null".
                                errorInfoCollection(error, info.transactionId)
                                listener?.onAuthFailed(error?.b(), error?.d())
                                logAuthEvent(context, info, AuthPageUbtLogValues.FACE_AUTH_FAILURE, error.toString())
                            }

                        })
                }
            } catch (e: Exception) {
                // The listener is not called on this path; only the flag reset, the log line and
                // the start-failure event happen.
                inService = false
                HiLogger.i("weBank: " + e.message)
                logAuthEvent(context, info, AuthPageUbtLogValues.FACE_AUTH_START_FAILURE, e.toString())
            }
        }
    }

    /**
     * Shows the loading dialog, then in a Main-scope coroutine builds the callback request, awaits
     * AuthRepo.authCallback and passes the response to handleAuthResponse.
     */
    private fun checkAuthData(
        context: Context,
        enAESKey: String,
        identify: String,
        userImage: String,
        info: AuthRequestInfo,
        uploadImage: Boolean,
        userVideoString: String,
        userEncryptKey: String,
    ) {
        showLoading()
        CoroutineScope(Dispatchers.Main).launch {
            val request = AuthCallbackRequest().apply {
                responseData = ResponseData().apply {
                    tencentResponseData = TencentResponseData().apply {
                        encryptAESKey = enAESKey
                        identifyStr = identify
                        this.userVideoString = userVideoString
                        userEncryptAESKey = userEncryptKey
                        // When uploadImage is false, userImageString keeps whatever value
                        // TencentResponseData starts with.
                        if (uploadImage) {
                            userImageString = userImage
                        }
                    }
                }
                transactionId = info.transactionId
            }
            try {
                val response = AuthRepo.authCallback(request)

                // Because this sits inside the try block, an exception thrown by
                // handleAuthResponse also lands in the catch below.
                withContext(Dispatchers.IO) {
                    context.handleAuthResponse(response, info)
                }
            } catch (e: Exception) {
                // Dismisses before the listener call; the success path does not call hideLoading
                // here.
                hideLoading()
                withContext(Dispatchers.IO) {
                    // Any failure of the callback request reaches the listener as a failure with no
                    // code or message. The kind of failure goes only into the event log.
                    listener?.onAuthFailed(msg = null)
                }

                val msg = e.message
                // Example: an HttpException with code 500 logs "code is 500, msg is …"; other
                // exceptions log their message, or toString() when the message is null or empty.
                if (e is HttpException) {
                    logAuthEvent(
                        context,
                        info,
                        AuthPageUbtLogValues.FACE_AUTH_SERVER_FAILURE,
                        "code is ${e.code()}, msg is $msg"
                    )
                } else if (!msg.isNullOrEmpty()) {
                    logAuthEvent(context, info, AuthPageUbtLogValues.FACE_AUTH_SERVER_FAILURE, msg)
                } else {
                    logAuthEvent(context, info, AuthPageUbtLogValues.FACE_AUTH_SERVER_FAILURE, e.toString())
                }
            }
        }
    }

    /**
     * Called once per launch on the same Bundle; the key and IV strings are written only when
     * privateKeys is true.
     */
    private fun putVideoParams(
        bundle: Bundle,
        data: TencentRequestData,
        uploadVideo: Boolean = false,
        returnVideo: Boolean = false,
        privateKeys: Boolean = false,
    ) {
        bundle.apply {
            putBoolean("videoUpload", uploadVideo) // 是否录制视频
            putBoolean("returnVideo", returnVideo) // 是否返回视频
            if (privateKeys) {
                putString("userPublicKey", data.videoPublicKey)
                putString("userAESIv", data.videoEncryptIV)
            }
        }
    }

    /**
     * Fire-and-forget: the caller continues without waiting for reportErrorInfo.
     */
    private fun errorInfoCollection(error: WbFaceError?, transactionId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            reportErrorInfo(transactionId, error)
        }
    }

    /**
     * A context that is not an Activity makes the cast throw; the catch logs the message and no
     * dialog is shown. Each call builds a new cancelable dialog and replaces the stored reference.
     */
    override fun showLoading() {
        try {
            context?.apply {
                if (!(this as Activity).isFinishing) {
                    loadingDialog = HMUILoadingDialog.Builder(this).create().apply {
                        setCanceledOnTouchOutside(true)
                        setCancelable(true)
                    }
                    loadingDialog?.show()
                }
            }
        } catch (e: java.lang.Exception) {
            HiLogger.i(e.message)
        }
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog already dismissed, for
     * example by the user cancelling it, stays referenced until the next showLoading.
     */
    override fun hideLoading() {
        loadingDialog?.apply {
            if (isShowing) {
                dismiss()
                loadingDialog = null
            }
        }
    }

    /**
     * The payload is a JSON map of authMethod, transactionId, provider "TENCENT", the current
     * epoch milliseconds as a string, and errorMsg, which is empty by default.
     */
    private fun logAuthEvent(
        context: Context?,
        data: AuthRequestInfo,
        event: AuthEvent,
        errorMsg: String = ""
    ) {
        AuthUbt.onEvent(context, event,
            "additionType" to "人脸识别",
            "additionValue" to toJsonString(hashMapOf<String, Any>(
                "authMethod" to data.authMethod,
                "transactionId" to data.transactionId,
                "provider" to "TENCENT",
                "time" to System.currentTimeMillis().toString(),
                "errorMsg" to errorMsg)
        ))
    }
}
