/*
 * Holds push-message constants: an interval threshold of 60000 ms, which is one minute, and a set
 * of notification codes written as strings.
 */
package com.cytavel.moped.platform.consts

/**
 * 消息推送相关配置
 *
 */
object MopedPushConfig {

    /**
     * 推送消息间隔时间阀值（单位毫秒）
     */
    const val NOTIFY_INTERVAL_MILLIS = 60000L

    /**
     * 电单车客户端推送消息通知码引用配置类
     *
     */
    object NotifyCode {
        const val NOTIFY_CODE_1003 = "1003"
        const val NOTIFY_CODE_1004 = "1004"
        const val NOTIFY_CODE_1006 = "1006"
        const val NOTIFY_CODE_1007 = "1007"
        const val NOTIFY_CODE_1008 = "1008"

        const val NOTIFY_CODE_1023 = "1023"

        const val NOTIFY_CODE_1024 = "1024"
    }
}
