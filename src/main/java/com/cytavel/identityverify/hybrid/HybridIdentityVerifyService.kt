/*
 * Gives web pages four methods through the hybrid bridge under the service name "identityVerify":
 * encrypting text with HelloSecurityKit, a device-info snapshot, face authentication, and handing
 * back the final result. Each method answers the page through JsCallbackHandler with the call's
 * callbackId, using JSON built by JsonUtils. getDeviceInfo reads the token and phone that
 * IdentityVerify.start stored. sendAuthResult passes the page's result to IdentityVerifyActivity
 * and finishes it, which makes onDestroy notify the listener.
 */
package com.cytavel.identityverify.hybrid

import com.carkey.hybrid.BaseHybridService
import com.carkey.hybrid.JsCallProto
import com.carkey.hybrid.JsCallbackHandler
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.util.FingerPrintHelper
import com.cytavel.devicefingerprint.DeviceFingerprint
import com.cytavel.facebundle.FaceAuth
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.model.AuthSuccessData
import com.cytavel.facebundle.model.FaceAuthConfig
import com.cytavel.identityverify.IdentityVerify
import com.cytavel.identityverify.activity.IdentityVerifyActivity
import com.cytavel.identityverify.model.DeviceInfo
import com.cytavel.identityverify.model.EncryptTextRequest
import com.cytavel.identityverify.model.FaceAuthRequest
import com.cytavel.identityverify.model.FaceAuthResult
import com.cytavel.identityverify.model.IdentityAuthResult
import com.cytavel.identityverify.util.AccountUtils
import com.cytavel.identityverify.util.PhoneInfoUtils
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.publicbundle.utils.VersionUtils
import com.cytavel.securitykit.HelloSecurityKit
import com.cytavel.securitykit.listener.OnSecurityInfoListener
import com.cytavel.securitykit.model.entity.SecurityInfo
import com.cytavel.majia.R

@HybridService(name = "identityVerify")
class HybridIdentityVerifyService : BaseHybridService() {
    /**
     * Built on first use, so by then activity must be a BaseActivity; otherwise the cast throws.
     */
    private val helloSecurityKit: HelloSecurityKit by lazy {
        HelloSecurityKit(
            activity as BaseActivity,
            FingerPrintHelper.getFingerPrint(activity)
        )
    }

    @HybridMethod
    fun encryptText(jsCallProto: JsCallProto) {
        val encryptTextRequest =
            JsonUtils.fromJson(jsCallProto.model, EncryptTextRequest::class.java)
        // A missing model, a failed parse or an empty text fails the call at once, without
        // reaching the security kit.
        if (encryptTextRequest == null || encryptTextRequest.text.isNullOrEmpty()) {
            JsCallbackHandler().callbackFail(jsCallProto.callbackId)
        } else {
            helloSecurityKit.encryptText(
                encryptTextRequest.text!!,
                object : OnSecurityInfoListener {
                    override fun onSuccess(data: SecurityInfo) {
                        val map = hashMapOf<String, Any>()
                        map["secureToken"] = data.kToken ?: ""
                        // Only one text is passed in, so only the first entry of encryptList is
                        // read. A null entry becomes an empty string.
                        map["encryptedText"] = data.encryptList[0] ?: ""
                        JsCallbackHandler().callbackOk(
                            JsonUtils.toJson(map),
                            jsCallProto.callbackId
                        )
                    }

                    override fun onFail(code: Int, msg: String?) {
                        JsCallbackHandler().callbackFail(jsCallProto.callbackId)
                    }
                })
        }
    }

    @HybridMethod
    fun getDeviceInfo(jsCallProto: JsCallProto) {
        val deviceInfo = DeviceInfo()
        deviceInfo.authToken = IdentityVerify.authToken
        // Every activity!! here assumes the service is attached to an activity when the page calls
        // it.
        val deviceFingerprint = DeviceFingerprint.generate(activity!!, true)
        deviceInfo.deviceFingerprinting = deviceFingerprint.fingerprint
        deviceInfo.phoneBrand = PhoneInfoUtils.getManufacturer()
        deviceInfo.model = PhoneInfoUtils.getModel()
        val screenSize = PhoneInfoUtils.getScreenSize(activity!!)
        deviceInfo.screenWidth = screenSize.x
        deviceInfo.screenHeight = screenSize.y
        deviceInfo.pixelRatio = PhoneInfoUtils.getScreenDensity(activity!!)
        deviceInfo.deviceMacAddress = PhoneInfoUtils.getDeviceMacAddress(activity!!)
        deviceInfo.sdkVersion = "1.0.0"
        deviceInfo.appVersion = VersionUtils.getVersionName(activity)
        // The phone falls back to an empty string, while authToken is passed on as stored,
        // possibly null.
        deviceInfo.phone = IdentityVerify.phone ?: ""
        deviceInfo.userGuid = AccountUtils.getUserGuid()
        JsCallbackHandler().callbackOk(
            JsonUtils.toJson(deviceInfo),
            jsCallProto.callbackId
        )
    }

    @HybridMethod
    fun openFaceAuth(jsCallProto: JsCallProto) {
        val model = jsCallProto.model
        // Both parameter checks send the same failure payload with the localized parameter-error
        // text: one for an empty model, one for a failed parse or a missing authorizationCode.
        if (model.isNullOrEmpty()) {
            val result = FaceAuthResult()
            result.code = "fail"
            result.errMsg = activity!!.getString(R.string.identity_parameter_error)
            JsCallbackHandler().callbackFail(
                JsonUtils.toJson(result),
                result.errMsg,
                jsCallProto.callbackId
            )
            return
        }
        val data = JsonUtils.fromJson(model, FaceAuthRequest::class.java)
        if (data == null || data.authorizationCode.isNullOrEmpty()) {
            val result = FaceAuthResult()
            result.code = "fail"
            result.errMsg = activity!!.getString(R.string.identity_parameter_error)
            JsCallbackHandler().callbackFail(
                JsonUtils.toJson(result),
                result.errMsg,
                jsCallProto.callbackId
            )
        } else {
            FaceAuth.start(
                FaceAuthConfig(
                    activity,
                    data.authorizationCode
                ),
                object : IFaceAuth.OnAuthListener {
                    override fun onSuccess(data: AuthSuccessData?) {
                        val result = FaceAuthResult()
                        result.code = "success"
                        result.data = data?.data ?: ""
                        JsCallbackHandler().callbackOk(JsonUtils.toJson(result), jsCallProto.callbackId)
                    }

                    // A face-auth failure goes through callbackOk with code "fail", so the page
                    // gets it as a normal answer and has to read code. Parameter errors above use
                    // callbackFail instead.
                    override fun onFail(code: String?, errMsg: String?) {
                        val result = FaceAuthResult()
                        result.code = "fail"
                        result.errMsg = errMsg
                        JsCallbackHandler().callbackOk(JsonUtils.toJson(result), jsCallProto.callbackId)
                    }
                })
        }
    }

    @HybridMethod
    fun sendAuthResult(jsCallProto: JsCallProto) {
        // A null parse result is still assigned, so onDestroy reports failure. The activity is
        // finished even when it is not an IdentityVerifyActivity.
        val result = JsonUtils.fromJson(jsCallProto.model, IdentityAuthResult::class.java)
        if (activity is IdentityVerifyActivity) {
            val childActivity = activity as IdentityVerifyActivity
            childActivity.authResult = result
        }
        activity!!.finish()
    }
}
