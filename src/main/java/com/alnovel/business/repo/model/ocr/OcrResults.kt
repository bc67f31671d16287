package com.alnovel.business.repo.model.ocr

/** Every action's result, in order (the new process). */
class OcrResults {
    var ocrResults: List<OcrResult?>? = null
}

/** An image the server could not read three times: handed back as is for manual review. */
class OcrTimesOutResult {
    var url: String? = null
    var urlShow: String? = null
}
