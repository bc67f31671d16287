/*
 * Holds the vehicle licence fields that OCR recognised. The companion converter decrypts an
 * encrypted response string and maps the resulting JSON onto this class.
 */
package com.cytavel.ocr.model

import com.cytavel.hitchplatform.JsonUtils
import com.cytavel.hitchplatform.data.AesUtils

class OcrVehicleLicenceResponse {
    /**识别字段 ------ STR*/
    var model : String? = null

    var url: String? = null
    /**识别字段 ------ STR*/
    var plateNum : String? = null
    /**识别字段 ------ STR*/
    var address: String? = null
    /**识别字段 ------ STR*/
    var vin: String? = null
    /**识别字段 ------ STR*/
    var useCharacter : String? = null
    /**识别字段 ------ STR*/
    var engineNum : String? = null
    /**识别字段 ------ STR*/
    var vehicleType : String? = null
    /**识别字段 ------ STR*/
    var owner : String? = null
    /**识别字段*/
    var registerDate : Long? = null
    /**识别字段*/
    var issueDate : Long? = null

    companion object {
        fun convert(response: String?):OcrVehicleLicenceResponse? {
            // Decryption and JSON parsing share one try block, so a decrypt failure, malformed
            // JSON or any other exception returns null instead of propagating.
            return try {
                JsonUtils.fromJson(AesUtils.decryptCbcMode(response, "AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER"),OcrVehicleLicenceResponse::class.java)
            } catch (e:Exception) {
                return null
            }
        }
    }
}
