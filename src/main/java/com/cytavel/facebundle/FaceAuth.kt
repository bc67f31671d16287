/*
 * Runs a face-verification request from a JSON payload and sends it to a provider implementation.
 * start throttles repeat calls and parses config.data into an AuthRequestInfo. On a main-thread
 * coroutine it then takes the agreement response embedded in commonInitData, or fetches it from
 * AuthRepo. If an agreement screen is needed, it stores a finish/cancel Runnable pair in this
 * singleton and opens FaceAuthAct, deferring dispatchAuth until finishAuth runs. Otherwise it
 * closes the face-declare activity when that is on top and dispatches at once. Either finishAuth
 * or cancelAuth runs its own callback and clears both.
 */
package com.cytavel.facebundle

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.cytavel.facebundle.business.tencent.TencentFaceAuthImpl
import com.cytavel.facebundle.business.volc.VolcFaceAuthImpl
import com.cytavel.facebundle.custom.FaceAuthAct
import com.cytavel.facebundle.custom.HelloBioFaceAuthImpl
import com.cytavel.facebundle.model.AuthAgreementResp
import com.cytavel.facebundle.model.AuthRequestInfo
import com.cytavel.facebundle.model.CommonInitData
import com.cytavel.facebundle.model.FaceAuthConfig
import com.cytavel.facebundle.model.api.AuthAgreementRequest
import com.cytavel.facebundle.model.api.SubmitAgreementRequest
import com.cytavel.facebundle.net.repo.AuthRepo
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.routerprotocol.service.securitycenter.SecurityCenterManger
import com.cytavel.ui.widget.HMUIToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object FaceAuth {

    private const val TAG = "FaceAuth"

    /**
     * Returns the object itself, so callers that use FaceAuth.instance and callers that use
     * FaceAuth reach the same state.
     */
    val instance: FaceAuth get() = this

    /**
     * Time in milliseconds of the last call that passed the throttle. Starting at 0 lets the first
     * call pass, because currentTime - 0 is far above 3200.
     */
    private var lastAuthTime: Long = 0
    /**
     * Set by start only when an agreement screen is opened. A later start that opens a screen
     * replaces any pending pair.
     */
    private var onFinishCallback: Runnable? = null
    private var onCancelCallback: Runnable? = null

    /**
     * 检查 AuthAgreementResponse 是否包含有效的 authItems 和 url。
     *
     * @param authResp 授权协议响应，为 null 时返回 false。
     * @return 如果 authItems 和 url 均非空返回 true，否则返回 false。
     */
    private fun hasAuthItemsAndUrl(authResp: AuthAgreementResp?): Boolean {
        // Only null is checked here, so an empty authItems list or an empty url still counts as
        // present.
        return authResp?.authItems != null && authResp.url != null
    }

    /**
     * 判断是否需要进行用户授权。
     *
     * 当授权状态为 1 或 2 时返回 true。
     * 但如果 commonInitData 中的 retry 为 "1"，直接返回 false。
     *
     * @param authResp 授权协议响应，包含授权状态。
     * @param commonInitData 通用初始化数据，包含 retry 标志位。
     * @return 如果需要授权返回 true，否则返回 false。
     */
    private fun checkAuthorizationNeeded(authResp: AuthAgreementResp?, commonInitData: CommonInitData?): Boolean {
        // retry == "1" 时不再触发授权流程
        return if (authResp?.status in listOf(1, 2)) {
            // A null response or a null status gives false, since null is not in the list. For
            // example, status 2 with retry "1" gives false, and status 2 with retry null gives
            // true.
            commonInitData?.retry != "1"
        } else {
            false
        }
    }

    /**
     * 检查当前 Activity 是否不是人脸相关页面。
     *
     * 判断依据：
     * 1. 人脸声明页面（通过 SecurityCenterManger 获取类名）
     * 2. 类名包含 "com.webank.facelight.ui"
     * 3. 类名包含 "com.alibaba.security.biometrics"
     *
     * @return 如果当前 Activity 不是上述人脸相关页面返回 true，否则返回 false。
     */
    private fun isCurrentActivityNotFace(): Boolean {
        val curActivity = ActivityUtils.getTopActivity()
        val className = curActivity?.javaClass?.name ?: ""
        // A missing top activity yields an empty class name, which is then tested against the
        // declare-page name and the two package prefixes.
        return if (className == SecurityCenterManger.getFaceDeclareActivityName()) {
            false
        } else {
            !(className.contains("com.webank.facelight.ui") || className.contains("com.alibaba.security.biometrics"))
        }
    }

    /**
     * 检查当前是否为快速连续点击。
     *
     * 如果距离上次点击时间小于 3200 毫秒，视为快速点击，返回 true；
     * 否则更新最后一次点击时间并返回 false。
     *
     * @return 如果是快速点击返回 true，否则返回 false。
     */
    private fun isRapidClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Rejected calls do not move lastAuthTime, so the window runs from the last accepted call.
        // With an accepted call at 10000 ms, a call at 13000 is rejected (3000 < 3200) and one at
        // 13300 passes.
        return if (currentTime - lastAuthTime < 3200) {
            true
        } else {
            lastAuthTime = currentTime
            false
        }
    }

    /**
     * 通知授权流程已被用户取消。
     *
     * 在授权状态为 1 时用户取消调用。
     *
     * @param onAuthListener 认证结果回调监听器。
     */
    private fun notifyAuthCancelled(onAuthListener: IFaceAuth.OnAuthListener) {
        // Sends the same message as notifyAuthCancelledOnRetry. The two differ only in which
        // agreement status installs them as the cancel callback.
        onAuthListener.onError(msg = "取消人脸识别")
    }

    /**
     * 通知重新授权流程已被用户取消。
     *
     * 在授权状态为 2 时用户取消调用。
     *
     * @param onAuthListener 认证结果回调监听器。
     */
    private fun notifyAuthCancelledOnRetry(onAuthListener: IFaceAuth.OnAuthListener) {
        onAuthListener.onError(msg = "取消人脸识别")
    }

    /**
     * 根据认证信息分发到对应的人脸识别实现。
     *
     * 支持的 provider：
     * - "HELLOTENCENT" / "TENCENT"：腾讯人脸识别
     * - "HELLO_BIO_AUTH"：自定义人脸识别
     * - "VOLC_ENGINE" / "HELLO_VOLC_ENGINE"：火山人脸识别
     * - 其他：不支持，回调错误
     *
     * @param authRequestInfo 认证请求信息，包含 provider 和 requestData。
     * @param activity 启动人脸识别的上下文。
     * @param onAuthListener 认证结果回调监听器。
     */
    private fun dispatchAuth(
        authRequestInfo: AuthRequestInfo,
        activity: Context?,
        onAuthListener: IFaceAuth.OnAuthListener
    ) {
        // Matching is exact and case-sensitive. A null provider or any other string falls to the
        // error branch.
        when (authRequestInfo.provider) {
            "HELLOTENCENT", "TENCENT" -> TencentFaceAuthImpl.start(
                activity,
                authRequestInfo,
                onAuthListener
            )

            "HELLO_BIO_AUTH" -> HelloBioFaceAuthImpl.start(
                activity,
                authRequestInfo,
                onAuthListener
            )

            "VOLC_ENGINE", "HELLO_VOLC_ENGINE" -> VolcFaceAuthImpl.start(
                activity,
                authRequestInfo,
                onAuthListener
            )

            else -> {
                // The listener receives code "-10001" together with the provider text, so callers
                // can tell this case apart from the provider errors.
                onAuthListener.onError(
                    "-10001",
                    "人脸识别方式(${authRequestInfo.provider})不存在"
                )
                Log.d(TAG, "人脸识别方式不存在")
            }
        }
    }

    /**
     * 执行并清除授权完成的回调。
     *
     * 同时清除取消回调。
     */
    fun finishAuth() {
        // The finish callback runs before both fields are cleared, so a cancelAuth that comes
        // afterwards finds nothing to run.
        onFinishCallback?.run()
        onFinishCallback = null
        onCancelCallback = null
    }

    /**
     * 执行并清除用户取消授权的回调。
     *
     * 仅执行取消回调，不执行完成回调。
     */
    fun cancelAuth(){
        // Clearing onFinishCallback means that a cancelled agreement screen never dispatches the
        // verification.
        onCancelCallback?.run()
        onCancelCallback = null
        onFinishCallback = null
    }

    /**
     * 初始化人脸识别方式。
     *
     * @param context 上下文，不能为null
     */
    fun init(context: Context) {
        // Only logs. start reads no state set here, so calling init is not a precondition.
        Logger.log("xxxx FaceAuth init")
    }

    /**
     * 启动人脸识别
     *
     * @param config 认证配置
     * @param onAuthListener 回调。认证结果回调
     */
    fun start(
        config: FaceAuthConfig,
        onAuthListener: IFaceAuth.OnAuthListener
    ) {
        Logger.log("xxxx FaceAuth start")
        // 防止快速连续点击，避免重复弹出授权弹窗
        if (isRapidClick()) {
            onAuthListener.onError(msg = "请勿频繁点击")
            return
        }
        Logger.log("xxxx FaceAuth start json is "+ config.data)
        val authRequestInfo = JsonUtils.fromJson(config.data, AuthRequestInfo::class.java)
        // In this case the listener gets no callback. The only feedback is a toast, and only when
        // a context is present.
        if (authRequestInfo == null || TextUtils.isEmpty(authRequestInfo.transactionId)) {
            config.context?.let {
                HMUIToast.toast(it, "transactionId为空")
            }
            return
        }
        //协程异步请求协议接口
        CoroutineScope(Dispatchers.Main).launch {
            val authRequestData = authRequestInfo.requestData
            val commonInitData = authRequestData?.commonInitData
            var authAgreementResp: AuthAgreementResp? = commonInitData?.authAgreementResponse

            //如果协议没有直接从服务获取
            if (authAgreementResp == null) {
                val authRequest = AuthAgreementRequest()
                authRequest.transactionId = authRequestInfo.transactionId
                // If the fetched data is null, hasAuthItemsAndUrl fails below and the flow goes
                // straight to dispatch.
                authAgreementResp = AuthRepo.authAgreement(authRequest).data
            } else {
                Log.i("xxxx,retry is", commonInitData?.retry.toString() + "")
            }

            // 当存在授权协议项(authItems)和协议URL、需要授权且当前不在人脸相关页面时，拉起授权页面
            // retry == 1 时不再拉起授权页面
            // 否则关闭人脸声明页面后直接进入人脸识别
            run {
                // Each guard that fails exits only the run block and falls through to the
                // declare-page close and the immediate dispatch. The status branches instead
                // return from the whole coroutine, leaving dispatch to the stored callbacks.
                if (!hasAuthItemsAndUrl(authAgreementResp)) return@run
                if (!checkAuthorizationNeeded(authAgreementResp, commonInitData)) return@run
                if (!isCurrentActivityNotFace()) return@run
                
                // checkAuthorizationNeeded has already limited status to 1 or 2, so no other case
                // reaches this when.
                when (authAgreementResp?.status) {
                    1 -> {
                        // For status 1, finishing submits the agreement with transactionId and ver
                        // before verifying. A success toast appears only when the response
                        // succeeds and its data has status 1. Any exception is swallowed, and
                        // dispatchAuth runs whatever the submit returns.
                        onFinishCallback = Runnable {
                            Logger.log("xxxx 去授权请求submitAuthAgreementService")
                            CoroutineScope(Dispatchers.Main).launch {
                                // 勾选协议，调用 service 提交接口
                                try {
                                    val submitAgreementRequest = SubmitAgreementRequest()
                                    submitAgreementRequest.transactionId = authRequestInfo.transactionId
                                    submitAgreementRequest.ver = authAgreementResp?.ver
                                    val response = com.cytavel.facebundle.net.repo.AuthRepo.submitAgreement(submitAgreementRequest)
                                    if (response.isSuccess) {
                                        val data = response.data
                                        if (data != null && data.status == 1) {
                                            config.context?.let {
                                                HMUIToast.toast(it, "人脸验证授权成功")
                                            }
                                        }
                                    }
                                } catch (_: Throwable) {
                                }
                                dispatchAuth(authRequestInfo, config.context, onAuthListener)
                            }
                        }
                        // Nothing is submitted or dispatched on cancel; the listener only gets the
                        // cancellation error.
                        onCancelCallback = Runnable {
                            notifyAuthCancelled(onAuthListener)
                        }
                        val url = authAgreementResp.url ?: return@launch
                        val intent = Intent(config.context, FaceAuthAct::class.java)
                        intent.putExtra("auth_type", "1")
                        intent.putExtra("details_url", url)
                        // The response's faceAuthHeadPortraitImg is put under the same key next.
                        // When both values exist, the one from the response replaces this one.
                        authRequestInfo.requestData?.commonInitData?.faceAuthHeadPortraitImg?.let {
                            intent.putExtra("image_url", it)
                        }
                        authAgreementResp.faceAuthHeadPortraitImg?.let {
                            intent.putExtra("image_url", it)
                        }
                        // If there is no context, the callbacks remain stored but no screen opens.
                        val activity = config.context ?: return@launch
                        activity.startActivity(intent)
                        return@launch
                    }
                    2 -> {
                        // Status 2 skips the agreement submit and dispatches directly once
                        // finishAuth runs.
                        onFinishCallback = Runnable {
                            dispatchAuth(authRequestInfo, config.context, onAuthListener)
                        }
                        onCancelCallback = Runnable {
                            notifyAuthCancelledOnRetry(onAuthListener)
                        }
                        val url = authAgreementResp.url ?: return@launch
                        val intent = Intent(config.context, FaceAuthAct::class.java)
                        // The only differences from the status 1 intent are this auth_type value
                        // and the callbacks stored above.
                        intent.putExtra("auth_type", "2")
                        intent.putExtra("details_url", url)
                        authRequestInfo.requestData?.commonInitData?.faceAuthHeadPortraitImg?.let {
                            intent.putExtra("image_url", it)
                        }
                        authAgreementResp.faceAuthHeadPortraitImg?.let {
                            intent.putExtra("image_url", it)
                        }
                        val activity = config.context ?: return@launch
                        activity.startActivity(intent)
                        return@launch
                    }
                }
            }

            // 当前为人脸声明页面时关闭该页面
            val topActivity = ActivityUtils.getTopActivity()
            val className = topActivity?.javaClass?.name ?: ""
            // The declare page is closed only when it is the top activity. Otherwise it is left
            // open and dispatch still proceeds.
            if (className == SecurityCenterManger.getFaceDeclareActivityName() && topActivity != null) {
                topActivity.finish()
            }
            // config.context is passed through even when it is null. How a null context is handled
            // is left to the provider implementation.
            dispatchAuth(authRequestInfo, config.context, onAuthListener)
        }
    }

}
