/*
 * Display settings for one OCR document type; defaultIcon defaults to -1 when no icon is given.
 */
package com.cytavel.ocr.model

import android.text.Spanned

data class OcrModelConfig(
    // 图片顶部文字
    var modelName: String? = null,

    // 圈范围描述
    var ocrDetailMsg: Spanned? = null,

    // 默认icon
    var defaultIcon: Int = -1,

    // 错误信息
    var errorMsg: String? = "",
    // 证件类型
    var certificateType: String? = null
)
