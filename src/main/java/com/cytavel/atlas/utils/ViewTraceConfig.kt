/*
 * Collects startup timestamps in a shared concurrent map and turns them into phase durations and a
 * marker for reporting. Callers store epoch millis through recordTimestamp under the five phase
 * keys. reportDurations then derives four phase spans and the total, picks an IS_DEPRECATED value,
 * and sets the ignore entry that isIgnored checks. reportViewTrace reads the same map, so
 * everything written here, including the marker and the ignore entry, ends up as event properties.
 */
package com.cytavel.atlas.utils

import android.text.TextUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * 页面埋点配置
 */
object ViewTraceConfig {

    /**
     * Stored in the same map as the timings, so it is also copied into events.
     */
    private const val ignoreKey = "ignore"

    /**
     * 是否初始化
     */
    var initialized = false

    /**
     * 是否展示广告
     */
    var enabled = false

    /**
     * 是否结束
     */
    var paused = false

    /**
     * 时间戳阈值：超过此值启动未必有效
     */
    private const val thresholdMillis = 15000L

    /**
     * 挂载各个阶段的时间戳
     */
    val timestamps = ConcurrentHashMap<String, String>()

    /**
     * 记录开始基准时间戳
     */
    val startTimestamp = System.currentTimeMillis()

    // 应用启动相关时间戳
    const val APPLICATION_INIT_TIMESTAMP = "applicationInitTimestamp"
    const val APPLICATION_FINISH_TIMESTAMP = "applicationFinishTimestamp"

    // 入口页面相关
    const val PORTAL_INIT_TIMESTAMP = "portalInitTimestamp"

    // 首页相关
    const val HOMEPAGE_INIT_TIMESTAMP = "homepageInitTimestamp"
    const val HOMEPAGE_FINISH_TIMESTAMP = "homepageFinishTimestamp"

    /**
     * 废弃标记：展示开屏广告=11, 耗时超过阈值=10, 时间戳不全=12
     */
    const val IS_DEPRECATED = "isDeprecated"

    const val APP_INIT_DURATION = "appInitDuration"
    const val PORTAL_INIT_DURATION = "portalInitDuration"
    const val TAB_LOAD_DURATION = "tabLoadDuration"
    const val HOME_LOAD_DURATION = "homeLoadDuration"
    const val STARTUP_DURATION = "startupDuration"

    /**
     * When non-empty it replaces the computed marker, and Volatile makes a value set on one thread
     * visible to the thread that reports.
     */
    @Volatile
    var deprecatedValue = ""

    /**
     * 记录时间戳
     */
    fun recordTimestamp(key: String) {
        // Values are epoch millis as strings, and recording the same key again overwrites the
        // earlier time.
        timestamps[key] = "${System.currentTimeMillis()}"
    }

    fun reportDurations() {
        // A missing phase reads as 0, which fails the all-positive check below and yields marker
        // "12".
        var appInitTimestamp = timestamps[APPLICATION_INIT_TIMESTAMP]?.toLong() ?: 0
        var appFinishTimestamp = timestamps[APPLICATION_FINISH_TIMESTAMP]?.toLong() ?: 0
        var portalInitTimestamp = timestamps[PORTAL_INIT_TIMESTAMP]?.toLong() ?: 0
        var homepageInitTimestamp = timestamps[HOMEPAGE_INIT_TIMESTAMP]?.toLong() ?: 0
        var homepageFinishTimestamp = timestamps[HOMEPAGE_FINISH_TIMESTAMP]?.toLong() ?: 0
        if (appInitTimestamp > 0 && appFinishTimestamp > 0 && portalInitTimestamp > 0 && homepageInitTimestamp > 0 && homepageFinishTimestamp > 0) {
            // E.g. times 1000, 1800, 2300, 3000 and 4200 give spans of 800, 500, 700 and 1200 and
            // a startup of 3200.
            var appInitPart = appFinishTimestamp - appInitTimestamp
            var portalInitPart = portalInitTimestamp - appFinishTimestamp
            var tabLoadPart = homepageInitTimestamp - portalInitTimestamp
            var homeLoadPart = homepageFinishTimestamp - homepageInitTimestamp
            timestamps[APP_INIT_DURATION] = "$appInitPart"
            timestamps[PORTAL_INIT_DURATION] = "$portalInitPart"
            timestamps[TAB_LOAD_DURATION] = "$tabLoadPart"
            timestamps[HOME_LOAD_DURATION] = "$homeLoadPart"
            timestamps[STARTUP_DURATION] = "${homepageFinishTimestamp - appInitTimestamp}"
            // 优先使用自定义的废弃标记
            if (!TextUtils.isEmpty(deprecatedValue)) {
                timestamps[IS_DEPRECATED] = deprecatedValue
            } else {
                // The limit is 15000 ms; the tab span may equal it, while the others must be
                // strictly below.
                if (appInitPart < thresholdMillis
                        && portalInitPart < thresholdMillis
                        && tabLoadPart <= thresholdMillis
                        && homeLoadPart < thresholdMillis) {
                    // Within limits and with enabled false, the method returns here, so no marker
                    // and no ignore entry are written and isIgnored stays false.
                    if (!enabled) return else timestamps[IS_DEPRECATED] = "11"
                } else {
                    timestamps[IS_DEPRECATED] = "10"
                }
            }
        } else {
            timestamps[IS_DEPRECATED] = "12"
        }
        // Reached on every other path, marking the report as done for isIgnored.
        timestamps[ignoreKey] = "1"
    }

    fun isIgnored(): Boolean = timestamps[ignoreKey] != null
}
