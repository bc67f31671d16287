package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

/**
 * 安全设置
 */
data class SecurityCenterSettings(
    var title: String? = "",
    var setList: List<SettingItem>? = null
) : Serializable
