/*
 * Runs a face liveness check through BytedFaceLiveManager, as a singleton that keeps the listener,
 * the context and an in-progress flag between calls. start stores the context and listener and
 * requests camera permission; once it is granted, openCloudFaceService fetches keys and tokens
 * from AuthRepo on a background coroutine. Those keys are injected into the SDK, and its callback
 * starts the certification flow. The cert result clears the flag and goes to processAuthProcess on
 * another coroutine. Because state lives in the object, a second start replaces the first call's
 * listener and context.
 */
package com.cytavel.facebundle.business.volc

import android.app.Activity
import android.content.Context
import android.util.Log
import com.bytedance.labcv.bytedcertsdk.manager.BytedFaceLiveManager
import com.bytedance.labcv.bytedcertsdk.model.CertConfig
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.IFaceAuth.OnAuthListener
import com.cytavel.facebundle.model.AuthAppVolcInitResp
import com.cytavel.facebundle.model.AuthRequestInfo
import com.cytavel.facebundle.model.api.AuthAppVolcInitRequest
import com.cytavel.facebundle.net.repo.AuthRepo
import com.cytavel.facebundle.permission.FaceAuthPermissionDelegate
import com.cytavel.facebundle.ubt.AuthPageUbtLogValues
import com.cytavel.facebundle.ubt.AuthUbt
import com.cytavel.facebundle.ubt.event.AuthEvent
import com.cytavel.facebundle.util.mapToString
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object VolcFaceAuthImpl : LoadingView, IFaceAuth {
    /**
     * Set by showLoading and cleared by hideLoading; only one dialog is tracked, so a second
     * showLoading overwrites the reference to the first.
     */
    private var loadingDialog: HMUILoadingDialog? = null //loading
    fun getListener() : OnAuthListener? = authListener
    fun setListener(listener: OnAuthListener?) {
        authListener = listener
    }
    /**
     * Set by start and setListener; every result path reads this field when it fires, so a
     * listener replaced mid-flow receives the earlier request's outcome.
     */
    private var authListener: OnAuthListener? = null
    private var appContext: Context? = null
    /**
     * Blocks a second service request until the current one reports back; it is cleared on a
     * failed init response and in onCertResult.
     */
    private var inProgress: Boolean = false

    private fun openCloudFaceService(context: Context, requestData: AuthRequestInfo)  {
        if (inProgress) {
            // Repeated taps while a request is pending end here, and the listener is not told.
            Log.i("xxxx,","already in Service!No more clicks!")
            return
        }
        inProgress = true
        CoroutineScope(Dispatchers.Default).launch {
            val volcRequestData = AuthAppVolcInitRequest(requestData.transactionId, requestData.provider)
            val result = AuthRepo.getVolcInit(volcRequestData)
            val data = result.data

            // A success flag with null data also counts as failure; the listener gets an empty
            // code, and the flag is reset so the user can try again.
            if (data != null && result.isSuccess) {
                initSignKeys(context = context, data, requestData)
            } else {
                authListener?.onAuthResult("", "非法请求:volcRequestData is null,")
                inProgress = false
            }
        }
    }

    /**
     * Injects the STS token and key pair from the init response into the SDK; the cert flow starts
     * only from the SDK callback, which supplies the devToken.
     */
    private fun initSignKeys(
        context: Context,
        cloudFaceRespData: AuthAppVolcInitResp,
        requestData: AuthRequestInfo
    ) {
        //主动注入
        BytedFaceLiveManager.getInstance()
            .setSignAccessKeySecretAccessKey(
                context,
                cloudFaceRespData.stsToken,
                cloudFaceRespData.accessKey,
                cloudFaceRespData.secretKey
            ) { devToken ->
                startCertFlow(cloudFaceRespData, context, requestData, devToken)
            }
    }

    private fun startCertFlow(
        cloudFaceRespData: AuthAppVolcInitResp,
        context: Context,
        requestData: AuthRequestInfo,
        devToken: String?
    ) {
        Log.i("xxxx,", "dev_token(设备稳定标识):$devToken")
        // The == true comparison treats a null needVerify or refSource as false.
        val config = CertConfig(
            cloudFaceRespData.needVerify == true,
            cloudFaceRespData.refSource == true
        )

        // bytedToken and clientConfig become null when the nested data object is missing, and they
        // are passed on as null.
        BytedFaceLiveManager.getInstance().startFaceCert(
            context,
            config,
            cloudFaceRespData.data?.bytedToken,
            cloudFaceRespData.data?.clientConfig
        ) { errorCode: Int, errorMessage: String?, result: JSONObject? ->
            onCertResult(
                context,
                requestData,
                cloudFaceRespData,
                errorCode,
                errorMessage,
                result
            )
        }
    }


    private fun onCertResult(
        context: Context,
        requestData: AuthRequestInfo,
        cloudFaceRespData: AuthAppVolcInitResp,
        errorCode: Int,
        errorMessage: String?,
        result: JSONObject?
    ) {
        Log.i("xxxx,VolcFaceAuthImpl/", "errorCode is $errorCode")
        Log.i("xxxx,VolcFaceAuthImpl/", "errorMessage is $errorMessage")
        // The flag is cleared before result handling, so a new request can start while the
        // previous result is still being processed.
        inProgress = false
        /**
         * handler the result
         */
        handlerAuthProcessService(
            context,
            requestData,
            cloudFaceRespData,
            result,
            errorCode,
            errorMessage
        )
    }

    private fun handlerAuthProcessService(
        context: Context,
        requestData: AuthRequestInfo,
        cloudFaceRespData: AuthAppVolcInitResp,
        result: JSONObject?,
        errorCode: Int,
        errorMessage: String?
        ) {
        // Result processing runs on Dispatchers.Default rather than inside the SDK callback.
        CoroutineScope(Dispatchers.Default).launch {
            processAuthProcess(
                context,
                requestData,
                errorCode,
                errorMessage,
                result,
                cloudFaceRespData
            )
        }
    }

    private fun trackAuthEvent(
            context: Context,
            requestData: AuthRequestInfo,
            eventId: AuthEvent,
            errorMessage: String? = ""
        ) {
        // The payload is flattened into one string; provider is fixed to VOLC_ENGINE, and time is
        // the current epoch time in milliseconds.
        AuthUbt.onEvent(
            context, eventId, Pair("additionType", "人脸识别"), Pair(
                "additionValue", mapToString(hashMapOf(
                    "authMethod" to requestData.authMethod,
                    "transactionId" to requestData.transactionId,
                    "provider" to "VOLC_ENGINE",
                    "time" to System.currentTimeMillis().toString(),
                    "errorMsg" to errorMessage,
                ))
            )
        )
    }

    /**
     * 建立机构调用
     */
    override fun start(
        context: Context?,
        data: AuthRequestInfo,
        listener: OnAuthListener
    ) {
        // A null context still replaces the stored listener and context but skips the permission
        // request, so no result is ever delivered.
        appContext = context
        authListener = listener
        context?.let {
            FaceAuthPermissionDelegate(
                context = it,
                callback = object : FaceAuthPermissionDelegate.PermissionCallback {
                    override fun onGranted() {
                        openCloudFaceService(it, data)
                    }

                    override fun onDenied() {
                        // Only message is passed, so code keeps the interface's default; the
                        // denial is also tracked as a user-cancel event.
                        authListener?.onAuthResult(
                            message = it.getString(R.string.hello_permission_camera_tips)
                        )
                        trackAuthEvent(
                            it,
                            data,
                            AuthPageUbtLogValues.FACE_AUTH_USER_CANCEL,
                            errorMessage = "permission deny!"
                        )
                    }
                },
            ).requestPermissions()
        }
    }


    override fun hideLoading() {
        // Only a dialog that is showing is dismissed and dropped; one that is not showing keeps
        // its reference.
        if (null != loadingDialog && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    override fun showLoading() {
        try {
            appContext?.let {
                // The cast requires the stored context to be an Activity; any other Context throws
                // ClassCastException, which the catch logs, and no dialog is shown.
                if (!(it as Activity).isFinishing) {
                    loadingDialog = HMUILoadingDialog.Builder(it).create()
                    loadingDialog?.setCanceledOnTouchOutside(true)
                    loadingDialog?.setCancelable(true)
                    loadingDialog?.show()
                }
            }
        } catch (e:Exception) {
            HiLogger.e(e.message)
        }
    }
}
