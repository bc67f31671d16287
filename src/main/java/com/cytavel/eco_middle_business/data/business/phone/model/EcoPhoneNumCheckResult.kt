package com.cytavel.eco_middle_business.data.business.phone.model

/**
 * Both fields are nullable, so readers handle null as well as the defaults.
 */
class EcoPhoneNumCheckResult(
    /* 返回码 {@link EcoPhoneNumCheckConfig} */
    var code: Int? = -1,
    /* 验证描述 */
    var desc: String? = ""
)
