/*
 * Generic holder that pairs parsed OCR info of type T with a validation result and an image URL.
 */
package com.cytavel.ocr.model

class OcrResult<T> {
    var ocrInfo: T? = null

    /**
     * 校验结果
     */
    var validateResult = 0
    var imageUrl: String? = ""
}
