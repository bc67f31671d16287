/*
 * Int codes for the OCR target; OcrParseParam.uploadType defaults to 3, the driver-licence code.
 */
package com.cytavel.ocr.model

object OCRParamType {
    // 拍驾驶证
    const val HITCH_OCR_PARAM_TYPE_DRIVER = 3

    // 拍行驶证
    const val HITCH_OCR_PARAM_TYPE_VEHICLE = 4

    // 返回车辆信息
    const val HITCH_OCR_PARAM_TYPE_CAR = 5
}
