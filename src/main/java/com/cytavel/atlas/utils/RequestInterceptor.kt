/*
 * Rewrites outgoing OkHttp requests so their JSON body carries a riskControlData object of device
 * and network readings, and adds a sid header. intercept passes the request to attachRiskControl,
 * which takes the JSON from a RequestBodyProxy or from a String tag, lets putRiskData add the
 * readings, and rebuilds the body. The readings come from a RiskEntity created lazily once per
 * interceptor, whose fields a background coroutine fills after construction. The sid is loaded or
 * created once from shared preferences and kept for the interceptor's lifetime.
 */
package com.cytavel.atlas.utils

import android.Manifest
import android.content.Context
import android.os.Build
import com.cytavel.bundlelibrary.util.DeviceInfoUtils
import com.cytavel.cmccauth.utils.CMCCAuthUtil
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mobtechauth.utils.MobTechAuthUtil
import com.cytavel.networking.http.core.RequestBodyProxy
import com.cytavel.networking.utils.NetworkUtil
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.userbundle.utils.DateUtil
import com.yanzhenjie.permission.AndPermission
import java.text.SimpleDateFormat
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * 请求拦截器
 */
class RequestInterceptor(val context: Context) : Interceptor {

    /**
     * 风控实体信息
     */
    private val riskEntityLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Built on first use, and its constructor only starts the background reads, so the first
        // requests may see empty strings for the readings.
        RiskEntity(context)
    }

    /**
     * 本地缓存的sid信息
     */
    private val sidLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // SYNCHRONIZED makes concurrent first requests share one loadOrCreateSid call, so
        // preferences are read and possibly rewritten only once per interceptor.
        loadOrCreateSid()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = attachRiskControl(chain.request())
        return chain.proceed(request)
    }

    private fun attachRiskControl(request: Request): Request {
        var requestBody: RequestBody
        lateinit var requestBuilder: Request.Builder
        if (request.body() is RequestBodyProxy) {
            val bodyProxy = request.body() as RequestBodyProxy
            // The proxy content must parse as a JSON object; a JSONException here is not caught
            // and leaves intercept.
            val bodyJson = JSONObject(bodyProxy.content)
            // The switch defaults to false when unset, and with it off every proxy body gets the
            // risk data.
            if (ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getBoolean("risk_action_switch", false)!!) {
                val riskActionList = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getString("risk_action_list", "")
                // Because && binds tighter than ||, risk data is added when the action is found as
                // a substring of the configured list, or when the list is empty; e.g. list
                // "login,pay" with action "pay" matches.
                if (bodyJson.has("action") && riskActionList?.contains(bodyJson.get("action").toString())!! || riskActionList == "") {
                    putRiskData(bodyJson)
                }
            } else {
                putRiskData(bodyJson)
            }
            // The new proxy copies every field of the old one except the content, which becomes
            // the modified JSON, and the fifth argument, which is the literal "12".
            val newBodyProxy = RequestBodyProxy(bodyProxy.provider, bodyProxy.mediaType, bodyProxy.token, bodyProxy.version, "12", bodyJson.toString(), bodyProxy.requestId, bodyProxy.isEncrypted)
            requestBuilder = request.newBuilder()
            // addHeader appends the sid alongside any existing sid header, and post sets the
            // method to POST with the new body.
            requestBuilder.addHeader("sid", sid)
                    .post(newBodyProxy)
        } else {
            val contentType = request.body()?.contentType()

            // Without a proxy body, only requests that carry their JSON as a String tag are
            // rewritten; any other request passes through unchanged.
            val requestJson = (request.tag(String::class.java) ?: return request)
            val bodyJson = JSONObject(requestJson)
            putRiskData(bodyJson)
            val newRequestJson = bodyJson.toString()
            // The original content type is reused, and it is null when the request had no body.
            requestBody = RequestBody.create(contentType, newRequestJson)
            requestBuilder = request.newBuilder()
                    .tag(String::class.java, newRequestJson)
            requestBuilder.addHeader("sid", sid)
            requestBuilder.post(requestBody)
        }
        return requestBuilder
                .build()
    }

    /**
     * The readings go into a fresh object that is put into the body last, so an exception from any
     * reading leaves bodyJson without riskControlData instead of half filled.
     */
    private fun putRiskData(bodyJson: JSONObject) {
        try {
            val riskDataJson = JSONObject()
            riskDataJson.put("deviceLat", LocationManager.getInstance().currentLatLng.latitude)
            riskDataJson.put("deviceLon", LocationManager.getInstance().currentLatLng.longitude)
            riskDataJson.put("systemCode", "12")
            riskDataJson.put("network", NetworkUtil.getNetworkType(context))
            riskDataJson.put("mobileNoInfo", riskEntity.carrier)
            riskDataJson.put("ssidName", riskEntity.ssid)
            riskDataJson.put("capability", riskEntity.capability)
            riskDataJson.put("roam", riskEntity.roam)
            riskDataJson.put("batteryLevel", riskEntity.batteryLevel)
            bodyJson.put("riskControlData", riskDataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val riskEntity: RiskEntity
        get() = riskEntityLazy.value

    private val sid: String
        get() = sidLazy.value

    /**
     * Returns a 32-character hex id, a random UUID with its dashes removed, stored under fixed
     * keys with its creation time and reused until it is more than 3 days old.
     */
    private fun loadOrCreateSid(): String {
        val sp = SPHandle.getInstance(context, "sp_risk_control")

        val key = "key_sp_risk_control_sid"
        var sid = sp.getString(key)
        val sTimeKey = "key_sp_risk_control_sid_time"
        val now = System.currentTimeMillis()
        if (sid != null) {
            // A missing creation time reads as 0L.
            val storeTime = sp.getLong(sTimeKey, 0L)
            // 相差天数
            val diffDays = Math.abs(DateUtil.getDiffDays(SimpleDateFormat(), storeTime))
            // 间隔大于3天则重新生成
            if (diffDays > 3) {
                // E.g. a reported difference of 4 days regenerates the sid and restamps the time,
                // while exactly 3 keeps the old sid and its old time.
                sid = UUID.randomUUID().toString().replace("-", "")
                sp.putString(key, sid)
                sp.putLong(sTimeKey, now)
            }
        } else {
            // On first run nothing is stored, so a new sid and the current time are saved.
            sid = UUID.randomUUID().toString().replace("-", "")
            sp.putString(key, sid)
            sp.putLong(sTimeKey, now)
        }
        return sid
    }

    /**
     * Holds device readings as strings that all start empty and are filled by the coroutine in
     * init; until it finishes, or after it fails, readers get "".
     */
    class RiskEntity(val context: Context) {
        /**
         * 附加信息
         */
        var extra: String = ""

        /**
         * 当前连接的wifi名称
         */
        @Deprecated("不再使用，放到网络库里统一上传此字段")
        var ssid = ""

        /**
         * 漫游情况
         */
        var roam = ""

        /**
         * 当前电量
         */
        var batteryLevel = ""

        /**
         * 设备能力信息
         */
        var capability = ""

        /**
         * 当前运营商名称
         */
        var carrier = ""

        /**
         * IMSI
         */
        var imsi = ""

        /**
         * Checks READ_PHONE_STATE through AndPermission; the three device readers below need both
         * this and privacy consent.
         */
        private fun hasPhoneStatePermission(context: Context): Boolean {
            val permission = Manifest.permission.READ_PHONE_STATE
            return AndPermission.hasPermissions(context, permission)
        }

        /**
         *  读取当前运营商名称，无法识别时返回空
         */
        private fun readCarrierName(context: Context): String = try {
            // Only the CMCC platform type maps straight to a name; otherwise the MobTech operator
            // type chooses between CUCC and CTCC, and a null platform type, an unknown code or an
            // exception all give "".
            CMCCAuthUtil.getQuickLoginPlatformType(context)?.let {
                if (it == "CMCC") {
                    "中国移动"
                } else {
                    when (MobTechAuthUtil.getQuickLoginPlatformOperatorType(context)) {
                        "CUCC" -> "中国联通"
                        "CTCC" -> "中国电信"
                        else -> ""
                    }
                }
            } ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        private fun readCapability(): String {
            // Without privacy consent or the permission the device call is skipped and "" is
            // returned; readImsi and readWifiSsid follow the same rule.
            return if (PrivacyUtils.isPrivacyAgreed(context) && hasPhoneStatePermission(context)) {
                DeviceInfoUtils.getCapability(context)
            } else ""
        }

        private fun readImsi(): String {
            return if (PrivacyUtils.isPrivacyAgreed(context) && hasPhoneStatePermission(context)) {
                DeviceInfoUtils.getIMSI()
            } else ""
        }

        private fun readWifiSsid(): String {
            return if (PrivacyUtils.isPrivacyAgreed(context) && hasPhoneStatePermission(context)) {
                DeviceInfoUtils.getWifiSSID(context)
            } else ""
        }

        init {
            // The launch is not tied to any lifecycle, and the reads share one try, so an
            // exception stops the remaining assignments and leaves those fields "".
            GlobalScope.launch {
                try {
                    ssid = readWifiSsid()
                    roam = DeviceInfoUtils.getRoamingState(context)
                    batteryLevel = DeviceInfoUtils.getBatteryLevel(context)
                    capability = EmptyUtils.nullToEmpty(readCapability())
                    carrier = readCarrierName(context)
                    imsi = readImsi()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val phoneBrand: String
            get() = phoneBrandLazy.value

        val phoneType: String
            get() = phoneTypeLazy.value

        val osVersion: String
            get() = osVersionLazy.value

        /**
         * Build values are fixed for the process, so each lazy just reads its field once.
         */
        private val phoneBrandLazy = lazy { Build.BRAND }

        private val phoneTypeLazy = lazy { Build.MODEL }

        private val osVersionLazy = lazy { Build.VERSION.RELEASE }
    }
}
