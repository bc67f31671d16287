/*
 * Groups order-level security data (tips, order entries, settings items, sound records and warning
 * infos) as lists that default to null.
 */
package com.cytavel.eco_middle_business.data.business.security.model

data class EcoSecurityOrderResult(
    var safeCenterTips: List<SecurityCenterOrderTip>? = null,
    var safeCenterDetail: List<SecurityOrderEntity>? = null,  //订单列表
    var itemList: List<SecurityOrderSettings>? = null,
    var soundRecords: List<SoundRecord>? = null,
    var warnInfos: List<SecurityWarningInfo>? = null
)
