/*
 * Sets up the HiUBT event reporter with a fixed configuration. It first picks the upload URL, then
 * supplies a basic-info provider that answers device and app fields, mostly with constants or
 * empty strings. The session id comes from getUbtSSid, which caches it in memory and in
 * preferences so it stays the same across launches. The context passed to hiUbtInit is kept by the
 * configuration and provider and used on every later lookup.
 */
package com.cytavel.chezhu.business

import android.content.Context
import android.text.TextUtils

import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.bundlelibrary.util.FingerPrintHelper
import com.cytavel.deviceinfo.DeviceInfoUtil
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.hiubt.BaseBasicInfoProvider
import com.cytavel.hiubt.BasicInfoProvider
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.IHiUBTConfiguration
import com.cytavel.publicbundle.sp.SPHandle

import java.util.UUID

object UbtHelper {
    private var cachedUbtSSid: String? = null
    private var cachedChannelId: String? = null

    fun hiUbtInit(context: Context) {
        cachedChannelId = AppUtils.getSourceId(context)
        // 当前环境固定为生产环境
        val env = "pro"
        // The gateway setting, when set, takes the events; else env is fixed to "pro", so the
        // first fixed host is picked; any unknown value falls back to the uat endpoint.
        val gatewayUrl = EnvironmentManger.getInstance().setting(EnvironmentManger.KEY_GATEWAY_URL)
        val serverUrl: String = if (gatewayUrl != null) {
            // Trailing slashes are trimmed first, so a setting of base/ or base both give
            // base/ubt/upload.
            gatewayUrl.trimEnd('/') + "/ubt/upload"
        } else if ("pro" == env) {
            "https://apmgw.telemetry.example/metrics"
        } else if ("dev" == env) {
            "https://dev-apmgw.telemetry.example/metrics"
        } else if ("fat" == env) {
            "https://fat-apmgw.telemetry.example/metrics"
        } else if ("pre" == env) {
            "https://pre-apmgw.telemetry.example/metrics"
        } else if ("uat" == env) {
            "https://uat-apmgw.telemetry.example/metrics"
        } else {
            "https://uat-apmgw.telemetry.example/metrics"
        }

        HiUBT.init(object : IHiUBTConfiguration() {
            override fun getContext(): Context? {
                return context
            }

            override fun getServerUrl(): String {
                return serverUrl
            }

            override fun isDebug(): Boolean {
                return false
            }

            override fun getBasicInfoProvider(): BasicInfoProvider {
                // The provider is built on the first call, and the same instance is returned
                // afterwards.
                if (basicInfoProvider == null) {
                    basicInfoProvider = object : BaseBasicInfoProvider(context) {
                        override fun getSsid(): String {
                            // A null session id is reported as unKnown.
                            return getUbtSSid(context)?:"unKnown"
                        }

                        override fun getUserGuid(): String {
                            return "unKnown"
                        }

                        override fun getAdCode(): String {
                            return ""
                        }

                        //  不定位不设置即可
                        override fun getLatitude(): String {
                            return ""
                        }

                        override fun getLongtitude(): String {
                            return ""
                        }

                        override fun getCityCode(): String {
                            return ""
                        }

                        override fun getCityName(): String {
                            return ""
                        }

                        // App name and channel id are fixed strings, not read from the device.
                        override fun getAppName(): String {
                            return "马甲包"
                        }

                        override fun getChannelId(): String {
                            return "yingyongbao"
                        }

                        //  获取的是oaid
                        override fun getOaid(): String {
                            // mOaid is looked up only while empty. Once set, even to unKnown when
                            // the device gives no oaid, it is never looked up again.
                            if (TextUtils.isEmpty(mOaid)) {
                                mOaid = DeviceInfoUtil.getOaidInfo().oaid?:"unKnown"
                            }
                            return mOaid
                        }

                        override fun getFingerPrintHash(): String {
                            // A null fingerprint hash is sent as an empty string.
                            return FingerPrintHelper.getFingerPrintHash(context)?:""
                        }
                    }
                }
                return basicInfoProvider
            }
        })
    }

    /**
     * Returns the session id from memory, else from preferences, else makes a new one and stores
     * it. The provider and later launches therefore share one value.
     */
    private fun getUbtSSid(context: Context): String? {
        if (cachedUbtSSid == null) {
            cachedUbtSSid = SPHandle.newInstance(context).getString("sp_app_ssid")
            //如果找不到，则新建ssid
            if (TextUtils.isEmpty(cachedUbtSSid)) {
                // A random UUID with its four dashes removed gives a 32-character hex id.
                cachedUbtSSid = UUID.randomUUID().toString().replace("-", "")
                SPHandle.newInstance(context).putString("sp_app_ssid", cachedUbtSSid)
            }
        }
        return cachedUbtSSid
    }
}
