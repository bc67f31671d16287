/*
 * Declares the contract for a driver-authentication service. Eighteen of its twenty methods share
 * one shape: a nullable ServiceCallContext plus a JsCallProto request, with no return value, so
 * results never come back to the caller as a return value. The other two are lifecycle hooks.
 * onActivityResult passes on an Activity's request code, result code and optional Intent.
 * onServiceDestroy takes no arguments.
 */
package com.cytavel.routerprotocol.service.driverauth.services

import android.content.Intent
import com.carkey.hybrid.JsCallProto
import com.cytavel.routerprotocol.service.driverauth.model.ServiceCallContext

/**
 * Implementations must handle a null callContext in every method, because each one declares it
 * nullable, while the Kotlin types keep request non-null.
 */
interface IDriverAuthMethodService {

    /**
     * 检查认证状态
     */
    fun checkAuthStatus(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 开始认证流程
     */
    fun startDriverAuth(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 查询认证进度
     */
    fun queryAuthProgress(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 取消认证
     */
    fun cancelAuth(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 打开认证引导页
     */
    fun openAuthGuide(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 获取用户信息
     */
    fun getUserInfo(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 提交司机登记信息
     */
    fun submitDriverInfo(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 上传身份证照片
     */
    fun uploadIdCard(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 上传驾驶证照片
     */
    fun uploadLicense(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 获取认证结果
     */
    fun getAuthResult(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 打开相机页面
     */
    fun openCameraPage(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 打开选择城市页面
     */
    fun selectCity(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 结束认证
     */
    fun finishAuth(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 保存认证草稿
     */
    fun saveDraft(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 清除认证草稿
     */
    fun clearDraft(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 打开合同查看器
     */
    fun openContract(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 打开协议签署页面
     */
    fun signContract(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * 认证事件埋点
     */
    fun reportAuthEvent(callContext: ServiceCallContext?, request: JsCallProto)

    /**
     * Activity 结果回调
     */
    fun onActivityResult(callContext: ServiceCallContext?, requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Service 销毁时回调
     */
    fun onServiceDestroy()

}
