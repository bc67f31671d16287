/*
 * Wraps the carrier quick-login helper to fetch a login token and the local phone number, and
 * turns each JSON result into a success or failure on the caller's listener. Both requests first
 * check that the platform config carries an app id and key. They then go through one helper,
 * created lazily from the stored context. Failures pass on the result code. For the token request,
 * codes 102101 to 102103 get the network-error text and any other code gets the generic failure
 * text.
 */
package com.cytavel.cmccauth.provider

import android.content.Context
import android.text.TextUtils
import com.cmic.sso.sdk.auth.AuthnHelper
import com.cytavel.cmccauth.utils.CMCCAuthUtil
import com.cytavel.majia.R
import com.cytavel.sdkInitComplete.SdkinitCompleteImp
import com.cytavel.thirdpartyauth.init.config.PlatformConfig
import com.cytavel.thirdpartyauth.listener.AuthListener
import com.cytavel.thirdpartyauth.module.quicklogin.IServiceProvider
import org.json.JSONException
import org.json.JSONObject

class CMCCServiceProvider(private val mContext: Context, platformConfig: PlatformConfig) :
    IServiceProvider<String> {

    private val appId: String? = platformConfig.appId
    private val appKey: String? = platformConfig.appKey

    companion object {
        /**
         * Reported only when a JSON exception is caught.
         */
        const val ERROR_CODE = "-1"
    }

    /**
     * Built on first use rather than in the constructor.
     */
    private val mAuthHelper: AuthnHelper by lazy {
        AuthnHelper.getInstance(mContext)
    }

    /**
     * Throws in the caller's thread before any helper call, so missing config never reaches the
     * listener.
     */
    private fun checkConfig() {
        if (appId == null) {
            throw IllegalArgumentException("cmcc appId must be not null")
        }

        if (appKey == null) {
            throw IllegalArgumentException("cmcc appKey must be not null")
        }
    }

    /**
     * Registers the platform type derived from the context with the init-complete registry.
     */
    override fun init(context: Context) {
        val platformType = CMCCAuthUtil.getPlatformType(context)
        SdkinitCompleteImp.register("", platformType)
    }

    /**
     * 获取运营商对应的登录凭证
     */
    override fun getLoginToken(listener: AuthListener<String>) {
        checkConfig()
        mAuthHelper.loginAuth(
            appId, appKey
        ) { jsonObject: JSONObject ->
            try {
                val resultCode = jsonObject.optString("resultCode")
                if (!TextUtils.isEmpty(resultCode)
                    && ("" == resultCode)
                ) {
                    val authType = jsonObject.optString("authType")
                    val authTypeDes = jsonObject.optString("authTypeDes")
                    listener.onSuccess(jsonObject.optString("token"))
                } else {
                    // All three listed codes share one network-error string.
                    val msg: String = when (resultCode) {
                        "102101" -> {
                            mContext.resources.getString(R.string.quick_login_network_error)
                        }
                        "102102" -> {
                            mContext.resources.getString(R.string.quick_login_network_error)
                        }
                        "102103" -> {
                            mContext.resources.getString(R.string.quick_login_network_error)
                        }
                        else -> {
                            mContext.resources.getString(R.string.quick_login_fail)
                        }
                    }
                    // optString gives an empty string for a missing resultCode, so the failure
                    // code can be empty.
                    listener.onFailed(resultCode, msg)
                }
            } catch (ex: JSONException) {
                // String concatenation turns a null exception message into the text "null".
                listener.onFailed(ERROR_CODE, "" + ex.message)
                ex.printStackTrace()
            }
        }
    }

    /**
     * 监测移动网络状态下获取本机号码
     */
    override fun getPhoneInfo(listener: AuthListener<String>) {
        checkConfig()
        mAuthHelper.getPhoneInfo(
            appId, appKey
        ) { jsonObject: JSONObject ->
            val resultCode = jsonObject.optString("resultCode")
            try {
                if (!TextUtils.isEmpty(resultCode)
                    && ("" == resultCode)
                ) {
                    val desc = jsonObject.optString("desc")
                    listener.onSuccess(jsonObject.optString("securityphone"))
                } else {
                    // Unlike the token request, failures here carry an empty message whatever the
                    // code.
                    listener.onFailed(resultCode, "")
                }
            } catch (ex: JSONException) {
                listener.onFailed(ERROR_CODE, "" + ex.message)
                ex.printStackTrace()
            }
        }
    }

}
