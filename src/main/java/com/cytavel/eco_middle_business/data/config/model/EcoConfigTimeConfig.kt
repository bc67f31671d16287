/*
 * Holds one set of time-window intervals for in-city or cross-city order taking; every field stays
 * 0 when its key is absent.
 */
package com.cytavel.eco_middle_business.data.config.model

class EcoConfigTimeConfig {

    /**
     * 最早出发时间间隔
     */
    var earliestStartTimeInterval: Int = 0

    /**
     * 最早结束时间（天）
     */
    var earliestEndTimeDays: Int = 0

    /**
     * 最晚结束时间间隔
     */
    var latestEndTimeInterval: Int = 0

    /**
     * 最晚出发时间间隔
     */
    var latestStartTimeInterval: Int = 0

    /**
     * 可选时间片间隔
     */
    var timeSliceInterval: Int = 0
}
