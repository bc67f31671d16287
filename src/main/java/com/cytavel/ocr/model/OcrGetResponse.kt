/*
 * Holds driver-licence fields read from an OCR reply, and turns the encrypted reply into plain
 * text or into this type. Both companion functions decrypt with AES CBC using the key and IV from
 * HitchConstantConfig. OcrInfo.convert then maps a parsed instance into display field names.
 */
package com.cytavel.ocr.model

import com.cytavel.hitchplatform.JsonUtils
import com.cytavel.hitchplatform.data.AesUtils
import com.cytavel.ocr.config.HitchConstantConfig.HITCH_AES_DECRYPT_IV
import com.cytavel.ocr.config.HitchConstantConfig.HITCH_AES_DECRYPT_KEY

class OcrGetResponse {

    //姓名
    var name: String? = null

    //编号
    var number: String? = null

    //性别
    var sex: String? = null

    //地址
    var address: String? = null

    // 准驾车型
    var vehicleType: String? = null

    // 初次领证日期
    var issueDate: Long? = null

    // 有效期开始日期
    var validStartDate: Long? = null

    // 有效期结束日期
    var validEndDate: Long? = null

    // 证件照地址
    var url: String? = null



    companion object {
        /** The decrypted reply text (AES CBC), or null when it cannot be decrypted. */
        fun convertToString(response: String?): String? = try {
            AesUtils.decryptCbcMode(response, HITCH_AES_DECRYPT_KEY, HITCH_AES_DECRYPT_IV)
        } catch (e: Exception) {
            null
        }

        /**
         * Decrypts first, then parses the JSON text into this class. Any exception from either
         * step, such as bad cipher text or malformed JSON, returns null and does not propagate.
         */
        fun convert(response: String?): OcrGetResponse? {
            return try {
                val decryptResponse = AesUtils.decryptCbcMode(response,
                    HITCH_AES_DECRYPT_KEY,
                    HITCH_AES_DECRYPT_IV)
                JsonUtils.fromJson(decryptResponse, OcrGetResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
