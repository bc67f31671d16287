package com.alnovel.business.hybrid.model

import java.io.Serializable

/** The H5 OCR request (getDriverLicenseOcrInfo), handed to OcrActivity as "key_parse_ocr_param". */
class OcrParseParam(
    var needPersuad: String? = null,
    var bizScene: String? = null,
    var callbackId: String? = null,
    var uploadType: Int? = null,
    var uploadTypes: Array<String>? = null,
    var isUseNewProcess: Boolean = true,
    var enableSkipButton: Boolean? = null,
) : Serializable
