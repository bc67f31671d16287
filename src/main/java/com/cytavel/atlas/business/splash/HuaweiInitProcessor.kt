/*
 * Adds install-attribution fields to an InitClientIdApiRequest while a boolean stored in SPUtils
 * under KEY_HUAWEI_INIT_FLAG is still false. processRequest checks that flag and hands the request
 * to fillAttribution. On a matching manufacturer, fillAttribution first sets the flag, then reads
 * the first row returned by the content provider at HUAWEI_DATA_URI. It parses the trackId column
 * as AttributionData JSON and writes the results into the same request object it returns.
 */
package com.cytavel.atlas.business.splash

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.SPUtils
import com.cytavel.atlas.business.splash.model.AttributionData
import com.cytavel.atlas.business.splash.model.api.InitClientIdApiRequest

import kotlin.jvm.JvmStatic

object HuaweiInitProcessor {
    const val STATE_ONE = 1
    const val STATE_TWO = 2
    const val STATE_THREE = 3
    private const val KEY_HUAWEI_INIT_FLAG = "HuaweiClientIdIntelliPackage"
    private const val HUAWEI_DATA_URI = "content://com.huawei.appmarket.commondata/item/5"
    private const val COLUMN_REFERRER = "referrer"
    private const val COLUMN_TRACK_ID = "trackId"

    @JvmStatic
    fun processRequest(context: Context, initClientIdApiRequest: InitClientIdApiRequest): InitClientIdApiRequest {
        // SPUtils.getBoolean returns false for a key that was never written, so the first call on
        // a fresh store goes to fillAttribution.
        val huaWeiInit = SPUtils.getInstance().getBoolean(KEY_HUAWEI_INIT_FLAG);
        if (!huaWeiInit) {
            return fillAttribution(context, initClientIdApiRequest);
        }
        return initClientIdApiRequest;
    }

    private fun fillAttribution(context: Context, initClientIdApiRequest: InitClientIdApiRequest): InitClientIdApiRequest {
        // The comparison is case-sensitive against exactly two spellings, so any other casing
        // skips the lookup and returns the request untouched without setting the flag.
        if (Build.MANUFACTURER == "huawei" || Build.MANUFACTURER == "HUAWEI") {
            // The flag is saved before the query, so an empty or failing query is not retried on
            // later calls.
            SPUtils.getInstance().put(KEY_HUAWEI_INIT_FLAG, true)
            var cursor: Cursor? = null
            try {
                val resolver = context.contentResolver
                val uri = Uri.parse(HUAWEI_DATA_URI)
                // The package name is passed as the selection arguments with a null selection, and
                // a null cursor returns the request as received.
                cursor =
                    resolver.query(uri, null, null, arrayOf(context.packageName), null, null) ?: return initClientIdApiRequest
                cursor.moveToFirst()
                cursor.getString(cursor.getColumnIndex(COLUMN_REFERRER))
                val trackId = cursor.getString(cursor.getColumnIndex(COLUMN_TRACK_ID))
                // Columns 1, 2 and 3 are read by position rather than by name, and they become the
                // three index*Time fields.
                val indexEnterAgTime = cursor.getString(1)
                val indexInstalledFinishTime = cursor.getString(2)
                val indexStartDownloadTime = cursor.getString(3)
                var deliveryChannel: String? = null
                var taskId: String? = null
                var callback: String? = null
                try {
                    // If parsing throws, all three values stay null, which leads to the early
                    // return below.
                    val attributionData = JSONObject.parseObject(trackId, AttributionData::class.java)
                    deliveryChannel = attributionData.channel
                    callback = attributionData.callback
                    taskId = attributionData.taskid
                } catch (e: Exception) {
                    e.printStackTrace()
                    cursor.close()
                }
                cursor.close()
                // Only a missing channel stops the copy; taskId and callback may still be null and
                // are assigned as they are.
                if (deliveryChannel == null) {
                    return initClientIdApiRequest
                }
                // The caller's request is changed in place, and the returned reference is that
                // same object.
                initClientIdApiRequest.deliveryChannel = deliveryChannel
                initClientIdApiRequest.deliveryTaskId = taskId
                initClientIdApiRequest.callback = callback
                initClientIdApiRequest.indexEnterAgTime = indexEnterAgTime
                initClientIdApiRequest.indexInstalledFinishTime = indexInstalledFinishTime
                initClientIdApiRequest.indexStartDownloadTime = indexStartDownloadTime
            } catch (e: Exception) {
                e.printStackTrace()
                cursor?.close()
            }
        }
        return initClientIdApiRequest
    }

    /**
     * These accessors expose the private constants to code outside the object.
     */
    fun getKeyHuaweiInitFlag() = KEY_HUAWEI_INIT_FLAG

    fun getHuaweiDataUri() = HUAWEI_DATA_URI

    fun getColumnReferrer() = COLUMN_REFERRER

    fun getColumnTrackId() = COLUMN_TRACK_ID
}
