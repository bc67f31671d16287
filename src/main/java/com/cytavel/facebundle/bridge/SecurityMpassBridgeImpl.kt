/*
 * Handles calls from a tiny-app JavaScript bridge registered under the "security" service name,
 * choosing a branch from the "method" field of the params. One branch launches a WeChat mini
 * program through the WeChat open SDK. Another hands the whole params JSON to FaceAuth and relays
 * its code and message back through the callback. A third answers at once with a device
 * fingerprint read from Prefs.
 */
package com.cytavel.facebundle.bridge

import android.app.Activity
import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.cytavel.bifrost.annotation.BifrostService
import com.cytavel.bifrost.jsbridge.services.BaseBiFrostPlugin
import com.cytavel.bifrost.services.IBifrostTinyAppDelegate
import com.cytavel.facebundle.FaceAuth
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.model.FaceAuthConfig
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.networking.crypto.utils.Prefs
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

@BifrostService(name = "security")
class SecurityMpassBridgeImpl : BaseBiFrostPlugin() {
    override fun onInitialized() {
    }

    override fun onFinalized() {
    }

    override fun doAction(
        context: Activity,
        tinyAppId: String?,
        params: JSONObject,
        callback: (JSONObject) -> Unit,
        delegate: IBifrostTinyAppDelegate
    ) {
        Log.i("xxxx,", "params.toJSONString() is ${params.toJSONString()}")
        // A missing or unknown method matches no branch, so the callback is never invoked for it.
        when (params.getString("method")) {
            "linkWXMiniProgramMethod" -> {
                val userName = params.getString("userName")
                val path = params.getString("path")
                val extMsg = params.getString("extMsg")
                // getInteger returns null when the key is absent, and that null triggers the
                // environment-based default below.
                val miniProgramType: Int? = params.getInteger("miniProgramType")
                Log.i("xxxx,", "miniProgramType is $miniProgramType")

                // Without an explicit type: release build on "pro", preview build elsewhere
                val miniProgramTypeRease: Int =
                    miniProgramType
                        ?: if (EnvironmentManger.getInstance().getEnvTag() == "pro") {
                            0
                        } else {
                            2
                        }

                val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
                val req = WXLaunchMiniProgram.Req()
                req.userName = userName
                req.path = path
                req.extData = extMsg
                req.miniprogramType = miniProgramTypeRease
                // The request is sent and nothing is passed to callback, so the JavaScript caller
                // gets no reply from this branch.
                api.sendReq(req)

            }
            "openFace" -> {
                // The params are serialized again and handed to FaceAuthConfig unchanged, so any
                // field the face flow needs must arrive in the bridge call itself; callback runs
                // once for each onAuthResult.
                FaceAuth.instance.start(
                    FaceAuthConfig(context, params.toJSONString()),
                    object : IFaceAuth.OnAuthListener {
                        override fun onAuthResult(code: String?, message: String?) {
                            callback(JSONObject().apply {
                                put("code", code)
                                put("message", message)
                            })
                        }
                    }
                )
            }
            "obtainRiskControlData" -> {
                // Both keys carry the same value, and each getDeviceFingerPrinting call builds a
                // new Prefs, so the fingerprint is read twice; success is set to true without any
                // check.
                val jsResult = JSONObject().apply {
                    put("success" ,true)
                    put("deviceFingerprinting" , getDeviceFingerPrinting(context))
                    put("deviceHash", getDeviceFingerPrinting(context))
                }
                callback(jsResult)
            }
        }
    }

    private fun getDeviceFingerPrinting(context: Context) =
        Prefs(context).getDeviceFingerprint()

    companion object {
        private var deviceFingerPrinting: String? = null
    }

}
