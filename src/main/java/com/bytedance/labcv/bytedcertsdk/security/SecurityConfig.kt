package com.bytedance.labcv.bytedcertsdk.security

/**
 * mode 1 selects env 290; 0 and any other value select 99999.
 */
data class SecurityConfig(
    val appId: String,        // 传入 SecurityService 时使用
    val licence: String,    // 传入 SecurityService 时使用
    val mode: Int = 0       // 1 时 MSConfig 使用 290，否则使用 99999
)
