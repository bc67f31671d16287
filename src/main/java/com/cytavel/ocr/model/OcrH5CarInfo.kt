/*
 * Copies the fields of an OcrCarResponse into H5 field names and builds a combined model name.
 */
package com.cytavel.ocr.model

class OcrH5CarInfo {
    var vehiclePlateNum: String? = null
    var vehicleSerial: String? = null
    var vehicleBrand: String? = null
    var vehicleColor: String? = null
    var vehicleModelName: String? = null

    companion object {
        fun convert(response: OcrCarResponse): OcrH5CarInfo {
            val ocrCarInfo = OcrH5CarInfo()
            ocrCarInfo.apply {
                vehiclePlateNum = response.num
                vehicleSerial = response.serial
                vehicleBrand = response.brand
                vehicleColor = response.color
                // Joins brand and serial with one space; for example, brand "A" and serial "B"
                // give "A B".
                vehicleModelName = response.brand + " " + response.serial
            }

            return ocrCarInfo
        }
    }
}
