/*
 * Works out the install channel and sends attribution data. On devices whose manufacturer matches,
 * it sets a preference flag. It then reads referrer and trackId from a content provider and parses
 * trackId as JSON into channel, callback and taskid, using referrer when no channel is found.
 * After the OAID callback, it launches initialHuaweiChannelUpload on an IO coroutine. A second
 * path sends device identifiers and a GTCID through attributionService on GlobalScope IO
 * coroutines. It stores the time of that upload so uploadGeXiangIfExpired repeats it only after
 * more than 24 hours.
 */
package com.cytavel.homepage.attrbution

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.SPUtils
import com.getui.gs.sdk.GsManager
import com.cytavel.advflowbundle.http.AttributionService
import com.cytavel.advflowbundle.http.BaseConfig
import com.cytavel.advflowbundle.http.request.GeTuiRequest
import com.cytavel.advflowbundle.utils.logD
import com.cytavel.deviceinfo.DeviceInfoUtil
import com.cytavel.networking.http.core.await
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 名称: ChannelAtribution
 * 描述： 专注渠道归因,
 */
class ChannelAtribution(var context: Context) {
    val huaweiFlagKey = "HuaweiIntelliPackage"
    val geXiangUploadKey = "GeXiangUpload"
    val huaweiProviderUri = "content://com.huawei.appmarket.commondata/item/5"
    val trackIdColumn = "trackId"
    val referrerColumn = "referrer"
    val TYPE_FIST = 1
    val TYPE_SECOND = 2

    /**
     * The method does nothing on other manufacturers. The flag is written before the query, so it
     * stays set even when the query throws or finds no row.
     */
    fun attributeHuaweiChannel() {
        if (Build.MANUFACTURER == "huawei" || Build.MANUFACTURER == "HUAWEI") {
            SPUtils.getInstance()
                .put(
                    huaweiFlagKey,
                    true
                )
            try {
                val mHuaweiInstallBroadcastProvider =
                    context.contentResolver.query(
                        Uri.parse(huaweiProviderUri),
                        null,
                        null,
                        arrayOf(context.packageName),
                        null,
                        null
                    )
                // The query gives null when no provider answers, and use closes the cursor after
                // the block. On an empty cursor, getString throws, and the outer catch prints the
                // error, so nothing is uploaded.
                if (null != mHuaweiInstallBroadcastProvider) mHuaweiInstallBroadcastProvider.use {
                    mHuaweiInstallBroadcastProvider.moveToFirst()
                    val referrer =
                        mHuaweiInstallBroadcastProvider.getString(
                            mHuaweiInstallBroadcastProvider.getColumnIndex(referrerColumn)
                        )
                    val dataStr = mHuaweiInstallBroadcastProvider.getString(
                        mHuaweiInstallBroadcastProvider.getColumnIndex(trackIdColumn)
                    )
                    var channel: String? = null
                    var callback: String? = null
                    var taskId: String? = null
                    // If trackId cannot be parsed, channel, callback and taskid all stay null, and
                    // only referrer is left to set the channel.
                    try {
                        val data =
                            JSONObject.parseObject(dataStr, AttributionData::class.java)
                        channel = data.channel
                        callback = data.callback
                        taskId = data.taskid
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mHuaweiInstallBroadcastProvider.close()
                    }
                    mHuaweiInstallBroadcastProvider.close()
                    // For example, trackId {"channel":"a"} gives the channel "a". An unparseable
                    // trackId, or one with no channel key, gives the referrer.
                    channel = channel ?: referrer

                    //上报设备信息
                    var hasUpload = false
                    // hasUpload lets only the first OAID callback start an upload if the callback
                    // fires more than once. A null OAID is sent as an empty string.
                    DeviceInfoUtil.getOaid(context.applicationContext as Application) { oaid ->
                        val newOaid = oaid ?: ""
                        if (!hasUpload) {
                            GlobalScope.launch(Dispatchers.IO) {
                                initialHuaweiChannelUpload(
                                    channel,
                                    taskId,
                                    referrer,
                                    this@ChannelAtribution,
                                    newOaid,
                                    callback
                                )
                            }
                        }
                        hasUpload = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //开启耗时操作 获取GTCID并进行归因
    fun uploadGeXiang() {
        // 1）上传 设备信息
        GlobalScope.launch(Dispatchers.IO) {
            val deviceRequest = GeTuiRequest(
                DeviceUtils.getOaid(context),
                "oaid",
                DeviceUtils.getAndroidId(context),
                "",
                "gtUserId"
            )
            logD("个推结果:${attributionService.uploadGeTui(deviceRequest).await()}")
        }
        // The timestamp is written straight away, before either request finishes. A failed upload
        // still counts toward the 24-hour window.
        SPUtils.getInstance().put(geXiangUploadKey, System.currentTimeMillis())
        GsManager.getInstance().init(context)
        val gtcid = GsManager.getInstance().getGtcid(context)
        Log.d("ChannelAtribution", "uploadGeXiang >> $gtcid")
        // The GTCID is read synchronously after init. It is sent together with the OAID that
        // arrives later in this callback.
        DeviceInfoUtil.getOaid(context.applicationContext as Application) { oaid ->
            sendGeXiang(this, gtcid, oaid)
        }
    }


    companion object {

        /**
         * Sends the second request with the callback's OAID, with null turned into an empty
         * string, and the GTCID. The result is awaited and then dropped.
         */
        private fun sendGeXiang(attribution: ChannelAtribution, gtcid: String?, oaid: String?) {
            GlobalScope.launch(Dispatchers.IO) {
                // 2)上送 GTCID
                val gtRequest = GeTuiRequest(
                    DeviceUtils.getOaid(attribution.context),
                    oaid ?: "",
                    DeviceUtils.getAndroidId(attribution.context),
                    "",
                    gtcid
                )
                attribution.attributionService.uploadGeTui(gtRequest).await()
            }
        }

    }


    /**
     * A missing key reads as 0, so the first call always uploads. For example, a last upload 25
     * hours ago gives 90,000,000 ms, which is more than 86,400,000, so the upload runs again.
     */
    fun uploadGeXiangIfExpired() {
        if (System.currentTimeMillis() - SPUtils.getInstance()
                .getLong(geXiangUploadKey, 0L) > 24 * 3600 * 1000
        ) {
            uploadGeXiang()
        }
    }

    /**
     * The client is built on first access and kept in cachedAttributionService for later calls on
     * this instance.
     */
    val attributionService: AttributionService
        get() {
            if (cachedAttributionService == null) {
                cachedAttributionService =
                    BaseConfig().buildClient().createService(AttributionService::class.java)
            }
            return cachedAttributionService!!
        }
    private var cachedAttributionService: AttributionService? = null

    /**
     * Target for parsing trackId. The property names must match the JSON keys callback, channel
     * and taskid.
     */
    private class AttributionData : Serializable {
        var callback: String? = null
        var channel: String? = null
        var taskid: String? = null
    }

}
