/*
 * Routes click and impression reports for ad creatives to per-advertiser IReporter objects held in
 * a shared map, so registerReporter must run for an advertiser before its reports go anywhere.
 * Before a click is forwarded, the creative's link is rewritten in place, with macros such as
 * __OS__ or __IMEI__ replaced by device values. Impressions for partner-plan creatives that are
 * not yet exposed also send an asynchronous GET to their miaozhen expose tracker, using the same
 * macro replacement and a sanitized User-Agent, before the registered reporter is called.
 */
package com.cytavel.ads.reporter

import android.content.Context
import com.cytavel.ads.config.HBAdsConfig
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.logd
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.ads.utils.AppUtils
import com.cytavel.ads.utils.DeviceUtils
import com.cytavel.ads.utils.EncodeUtils
import com.cytavel.ads.utils.EncryptUtils
import com.cytavel.ads.utils.NetWorkUtils
import com.cytavel.deviceinfo.DeviceInfoUtil
import com.cytavel.deviceinfo.DeviceMeta
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * 点击和曝光上报管理类
 */
object HBReporterManager {
    /**
     * Keyed by the creative's advertiser; the first registration for a key wins and later ones are
     * ignored.
     */
    private val reportersMap = HashMap<String, IReporter>()

    //    广告链接参数宏
    private val OS = "__OS__"               //系统类型
    private val APP = "__APP__"             //包名
    private val IMEI = "__IMEI__"           //imei
    private val OAID = "__OAID__"           //oaid
    private val IP = "__IP__"               //ip
    /**
     * __ANDROIDID__ receives the MD5 of the Android ID and __ANDROIDID1__ the raw value;
     * replaceAdSourceParam fills both.
     */
    private val ANDROIDID = "__ANDROIDID__"         //androidID的MD5
    private val ANDROIDID1 = "__ANDROIDID1__"       //原始androidID

    /**
     * 替换广告创意链接中的广告来源参数
     * @param creativeBean 广告创意
     */
    private fun addAdSourceParam(context: Context, creativeBean: HBAdCreativeBean) {

        // The creative is changed in place, so the reporter later reads the rewritten link; a null
        // link stays null.
        creativeBean.link?.let {
            creativeBean.link = replaceAdSourceParam(context, it)
        }

    }

    private fun getUserAgent(context: Context): String {

        val userAgent = DeviceMeta.getInstance(context).getUserAgent()

        val buffer = StringBuffer()
        val length = userAgent.length
        //可见ASCII字符以外的字符转为\\uXXXX形式
        for (i in 0 until length) {
            val c = userAgent[i]
            if (c.toInt() > 0x1F && c.toInt() < 0x7F) {
                buffer.append(c)
            } else {
                buffer.append(String.format("\\u%04x", c.toInt()))
            }
        }
        return buffer.toString()
    }

    /**
     * 注册各个广告主的上报类
     * @param advertiser 广告主标识
     * @param reporter 点击上报实现类
     */
    fun registerReporter(advertiser: String, reporter: IReporter) {
        if (reportersMap.keys.contains(advertiser)) {
            logd("已经注册过改广告主，不需要重复注册！")
            return
        }

        reportersMap[advertiser] = reporter
    }

    /**
     * 替换广告物料链接内的deviceId，IP，oaid等参数
     * @param orgLink 广告创意原始地址
     * @return String 替换参数后的地址
     */
    fun replaceAdSourceParam(context: Context, orgLink: String?): String {
        // A null link becomes an empty string. Each macro is replaced only when it is present and
        // its value is non-blank; otherwise it stays in the link as is.
        var link = orgLink ?: ""

        link = link.run {
            if (this.contains(OS)) {
                // The OS macro is always filled with the constant 0.
                this.replace(OS, "0")
            } else {
                link
            }
        }

        var ip = NetWorkUtils.getIPAddress(context)
        link = link.run {
            if (this.contains(IP)) {
                if (!ip.isNullOrBlank()) {
                    this.replace(IP, ip)
                } else {
                    link
                }
            } else {
                link
            }
        }


        val oaid = DeviceInfoUtil.Companion.getInstance().getOaid()
        link = link.run {
            if (this.contains(OAID)) {

                if (!oaid.isNullOrBlank()) {
                    this.replace(OAID, oaid)
                } else {
                    link
                }
            } else {
                link
            }
        }

        var imei = DeviceUtils.getImei(context)
        link = link.run {
            if (this.contains(IMEI)) {

                if (!imei.isNullOrBlank()) {
                    // The IMEI goes in as its MD5 digest; if hashing yields null, the macro is put
                    // back unchanged.
                    this.replace(IMEI, EncryptUtils.encryptMD5ToString(DeviceUtils.getImei(context)) ?: IMEI)
                } else {
                    link
                }
            } else {
                link
            }
        }

        val deviceId = DeviceUtils.getAndroidID(context)

        // Both Android ID macros are skipped together when no ID is available.
        if (!deviceId.isNullOrBlank()) {
            link = link.run {
                if (this.contains(ANDROIDID1)) {
                    this.replace(ANDROIDID1, deviceId)
                } else {
                    link
                }
            }

            link = link.run {
                if (this.contains(ANDROIDID)) {
                    this.replace(ANDROIDID, EncryptUtils.encryptMD5ToString(deviceId) ?: ANDROIDID)
                } else {
                    link
                }
            }
        }

        var packageName = AppUtils.getAppPackageName(context)
        link = link.run {
            if (this.contains(APP)) {

                if (!packageName.isNullOrBlank()) {
                    // The package name is URL-encoded before it goes into the link; a null
                    // encoding keeps the macro.
                    this.replace(APP, EncodeUtils.urlEncode(packageName) ?: APP)
                } else {
                    link
                }
            } else {
                link
            }
        }

        return link
    }

    /**
     * 点击上报
     *
     * @param context
     * @param creativeBean
     */
    fun reportClicked(context: Context, creativeBean: HBAdCreativeBean?) {
        if (creativeBean == null) {
            return
        }

        // The link is rewritten before the lookup, so it changes even when no reporter is
        // registered.
        addAdSourceParam(context, creativeBean)

        reportersMap[creativeBean.advertiser]?.let {
            it.reportClicked(context, creativeBean.link, creativeBean)
        } ?: logd("上报异常，未找到reporter ${creativeBean.advertiser}")
    }

    /**
     * 点击上报
     *
     * @param context
     * @param creativeBean
     * @param extend
     */
    fun reportClickedWithBusInfo(context: Context, creativeBean: HBAdCreativeBean?, extend: ExtendParams) {
        if (creativeBean == null) {
            return
        }

        addAdSourceParam(context, creativeBean)

        reportersMap[creativeBean.advertiser]?.let {
            it.reportClickedWithBusInfo(context, creativeBean, extend)
        } ?: logd("上报异常，未找到reporter ${creativeBean.advertiser}")
    }

    /**
     * 曝光上报 isRealTime:是否需要实时上报
     *
     * @param context
     * @param isRealTime
     * @param creativeBean
     */
    fun reportImpression(context: Context, isRealTime: Boolean, creativeBean: HBAdCreativeBean?) {
        if (creativeBean == null) {
            return
        }

        // Looked up before the tracker branch; the tracker request runs whether or not a reporter
        // exists.
        val reporter = reportersMap[creativeBean.advertiser]

        //合作计划且未曝光过时走秒针曝光监测上报
        if (creativeBean.partnersPlan && !creativeBean.isExposure) {
            creativeBean.trackerInfo?.miaozhen?.let { miaozhenTrackerBean ->
                replaceAdSourceParam(context, miaozhenTrackerBean.exposeTracker).takeIf {
                    // Only non-blank http or https URLs are requested; anything else skips the
                    // tracker without logging.
                    it.isNotBlank() && (it.startsWith("http://") || it.startsWith("https://"))
                }?.let {
                    //添加header中的UA信息
                    val userAgent = getUserAgent(context)
                    // Calling removeHeader before addHeader leaves exactly one User-Agent on the
                    // request.
                    val request = Request.Builder().url(it).get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", userAgent).build()

                    // The tracker needs the OkHttp client from HBAdsConfig; with any other config
                    // only the config class is logged and no request is sent.
                    if (AdsUtil.adsConfig is HBAdsConfig) {
                        (AdsUtil.adsConfig as HBAdsConfig).getOKClient().newCall(
                            request
                        )?.let { call ->
                            logd("上报秒针Request:$it")
                            // enqueue runs the call asynchronously. Both outcomes are only logged,
                            // and the response is closed to release its connection.
                            call.enqueue(object : Callback {
                                override fun onFailure(call: Call, e: IOException) {
                                    logd("上报失败:$it")
                                }

                                override fun onResponse(call: Call, response: Response) {
                                    logd("上报Header:${call.request().headers()}")
                                    logd("上报成功:$it,response:$response")
                                    response.close()
                                }

                            })
                        }
                    } else {
                        logd("上报秒针Request:${AdsUtil.adsConfig.javaClass}")
                    }
                }
            }

        }

        // A missing reporter is logged rather than thrown.
        reporter?.let {
            it.reportImpression(context, isRealTime, creativeBean)
        } ?: logd("上报异常，未找到reporter ${creativeBean.advertiser}")
    }
}
