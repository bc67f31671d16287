package com.alnovel.business.driverauth.model

import com.alnovel.business.repo.model.ocr.OcrResult

/** What a handle sends with an uploaded image for recognition, and where it reports the outcome. */
class OcrPareParams(val ocrType: Int?, val fromType: String?, val area: String?, val vehicleType: Int?) {
    var successCallBack: ((OcrResult?) -> Unit)? = null
    var failCallBack: ((Int?, String?) -> Unit)? = null
}
