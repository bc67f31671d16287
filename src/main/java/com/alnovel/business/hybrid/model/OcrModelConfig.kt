package com.alnovel.business.hybrid.model

import android.text.Spanned

/**
 * What the OCR screen shows for one document, as a handle builds it: the title ([topMessage]), the
 * guide text, the warning shown when recognition fails, the certificate type ([ocrType], "1".."3"),
 * photo (101) or video (102) capture ([pageType]), the sample image and the guide's heading.
 */
class OcrModelConfig(
    topMessage: String? = null,
    subDetailMsg: Spanned? = null,
    detailWarnMsg: String? = null,
    ocrType: String? = null,
    pageType: Int = 101,
    var defaultUrl: String? = null,
    resultMessage: String? = null,
) {
    var modelName: String? = topMessage
    var ocrDetailMsg: Spanned? = subDetailMsg
    var errorMsg: String? = detailWarnMsg
    var certificateType: String? = ocrType
    var describeName: String? = resultMessage
    var ocrType: Int = pageType
    /** A sample image given by the server; the handle's [defaultUrl] stands when it is absent. */
    var url: String? = null
    /** The action (document) this config was built for. */
    var uploadType: Int? = null
}
