package com.cytavel.eco_middle_business.business.recordauth.data

/**
 * 录音授权弹窗的文案数据类。
 */
data class AudioRecordAuthDialogItem(
    var mainTitle: String? = null,
    var subTitle: String? = null
)
