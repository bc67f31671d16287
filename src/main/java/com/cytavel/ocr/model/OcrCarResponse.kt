package com.cytavel.ocr.model

import com.cytavel.hitchplatform.JsonUtils
import com.cytavel.hitchplatform.data.AesUtils
import com.cytavel.ocr.config.HitchConstantConfig.HITCH_AES_DECRYPT_IV
import com.cytavel.ocr.config.HitchConstantConfig.HITCH_AES_DECRYPT_KEY

/** The recognised car photo (plate number, serial, brand, colour), sent AES-CBC encrypted. */
class OcrCarResponse {
    var num: String? = null
    var serial: String? = null
    var brand: String? = null
    var color: String? = null
    var url: String? = null

    companion object {
        /** Like OcrGetResponse.convert: null when decryption or parsing fails. */
        fun convert(response: String?): OcrCarResponse? = try {
            JsonUtils.fromJson(AesUtils.decryptCbcMode(response, HITCH_AES_DECRYPT_KEY, HITCH_AES_DECRYPT_IV), OcrCarResponse::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
