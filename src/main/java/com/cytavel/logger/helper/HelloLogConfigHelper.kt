/*
 * Reads logger settings from the "Platform" module of the config center, and falls back to the
 * constants below when a lookup yields null. Counts are returned as read. The save size is turned
 * from megabytes into bytes, and the two time windows are turned into cutoff timestamps relative
 * to the current clock. The level filter is read as a JSON array of strings.
 */
package com.cytavel.logger.helper

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.configcenterclient.ConfigCenterManager

object HelloLogConfigHelper {

    private const val onceUploadCountDefault: Int = 100

    //最近上传时间窗口默认两天
    private const val recentUploadTimeDefault: Long = 172800000

    //日志留存时间默认7天
    private const val saveTimeDefault: Long = 604800000

    //app内日志文件最大限制（单位 MB）
    private const val maxSaveSizeDefault: Long = 500

    //每次删除10000条旧日志
    private const val deleteCountDefault: Int = 10000

    private const val unUploadLimitDefault = 30

    private const val sessionIdCountDefault = 10

    //是否收集网络请求日志
    private const val routeNetworkUploadDefault = false

    private const val mpassFetcherDefault = false

    private val defaultLevelFilter = listOf(LogLevel.ERROR.toString())

    /**
     * Fetched once, when the object is first initialized; the getters cache nothing and query it
     * on every call.
     */
    private val configAccessor = ConfigCenterManager.requireInstance().getModuleAccessor("Platform")

    private fun isLogEnabled(): Boolean {
        return false
    }

    fun getOnceUploadCount(): Int {
        return configAccessor.getNumber("logger_once_upload_count", onceUploadCountDefault)?.toInt()
            ?: onceUploadCountDefault
    }

    /**
     * This returns a cutoff time rather than a length. With the
     * two-day default it is now minus 172800000 ms.
     */
    fun getRecentUploadWindow(): Long {
        val timeWindow = configAccessor.getNumber("logger_recently_upload_time", recentUploadTimeDefault)?.toLong()
            ?: recentUploadTimeDefault
        return System.currentTimeMillis() - timeWindow
    }

    /**
     * Like the recent-upload window, this returns a cutoff rather than a length: with the
     * seven-day default it is now minus 604800000 ms.
     */
    fun getSaveTimeWindow(): Long {
        val timeWindow = configAccessor.getNumber("logger_save_time", saveTimeDefault)?.toLong()
            ?: saveTimeDefault
        return System.currentTimeMillis() - timeWindow
    }

    fun getUnUploadLimit(): Int {
        return configAccessor.getNumber("custom_log_un_upload_limit", unUploadLimitDefault)?.toInt()
            ?: unUploadLimitDefault
    }

    /**
     * An empty or missing value yields the default list, which holds only the string form of
     * LogLevel.ERROR. Any other value is parsed by fastjson as an array of strings, for example
     * ["ERROR","WARN"].
     */
    fun getCustomLogLevelFilter(): List<String> {
        val filter = configAccessor.getString("custom_log_level_filter", "")
        return if (TextUtils.isEmpty(filter))
            defaultLevelFilter
        else
            JSON.parseArray(filter, String::class.java)
    }

    fun getOnceUploadSessionIdCount(): Int {
        return configAccessor.getNumber("once_upload_session_id_count", sessionIdCountDefault)?.toInt() ?: sessionIdCountDefault
    }

    fun isEnabled(): Boolean {
        return isLogEnabled()
    }

    /**
     * The config value is in megabytes, so the 500 MB default becomes 500 * 1024 * 1024 =
     * 524288000 bytes.
     */
    fun getMaxSaveSizeBytes(): Long {
        val sizeM = configAccessor.getNumber("logger_max_save_size", maxSaveSizeDefault)?.toLong() ?: maxSaveSizeDefault
        return sizeM * 1024 * 1024
    }

    fun getDeleteCount(): Int {
        return configAccessor.getNumber("logger_delete_count", deleteCountDefault)?.toInt() ?: deleteCountDefault
    }

    fun isRouteNetworkUploadInTime(): Boolean {
        return configAccessor?.getBoolean("route_network_log_upload_in_time", routeNetworkUploadDefault) ?: routeNetworkUploadDefault
    }

    fun isMpassLogFetcherEnabled(): Boolean {
        return configAccessor?.getBoolean("mpass_log_fetcher_enable", mpassFetcherDefault) ?: mpassFetcherDefault
    }
}
