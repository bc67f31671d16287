/*
 * String constants for the OCR code: business scene codes, the key and IV that OcrGetResponse
 * passes to AES CBC decryption, and names for display scenes.
 */
package com.cytavel.ocr.config

object HitchConstantConfig {
    //ocr业务类型
    const val HITCH_BIZ_SCENE = "201"
    const val EXPRESS_BIZ_SCENE = "203"
    const val ECO_BIZ_SCENE = "202"

    //ocr解密key
    const val HITCH_AES_DECRYPT_KEY = "AES_KEY_PLACEHOLDER"
    const val HITCH_AES_DECRYPT_IV = "AES_IV_PLACEHOLDER"

    //拼车灵活出行展示场景
    const val BIZ_SCENE_HITCH_NORMAL = "HITCH_NORMAL"
    const val BIZ_SCENE_HITCH_ECONOMIC = "HITCH_ECONOMIC"
    const val BIZ_SCENE_HITCH_DELIVERY = "HITCH_DELIVERY"

}
