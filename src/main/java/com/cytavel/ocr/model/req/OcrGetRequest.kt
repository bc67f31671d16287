/*
 * Request for the OCR-info action, defaulting to card type 3, scene HITCH_NORMAL and an empty url.
 */
package com.cytavel.ocr.model.req

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.ocr.model.HitchApiModel

@ActionValue("hitch.register.getOcrInfo")
class OcrGetRequest : HitchApiModel() {

    var ocrCardType: Int? = 3

    var bizScene: String? = "HITCH_NORMAL"

    var url: String? = ""

}
