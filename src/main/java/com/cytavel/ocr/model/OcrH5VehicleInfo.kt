/*
 * Holds vehicle-licence data under the field names used for H5 output. The companion convert
 * copies the ten fields of an OcrVehicleLicenceResponse one to one into a new instance. It runs no
 * checks and does no formatting, so nulls pass through unchanged.
 */
package com.cytavel.ocr.model

class OcrH5VehicleInfo {

    //所有人
    var vehicleLicenseName: String? = null

    // 车牌号
    var vehicleLicensePlateNum: String? = null
    // 识别号
    var vehicleLicenseVin: String? = null

    // 注册日期
    var vehicleLicenseRegisterDate: Long? = null

    // 发证日期
    var vehicleLicenseIssueDate: Long? = null

    //型号
    var vehicleLicenseModel: String? = null

    // 使用性质
    var vehicleLicenseUseCharacter: String? = null

    // 住址
    var vehicleLicenseAddress: String?  = null

    // 车辆类型
    var vehicleLicenseVehicleType: String? = null

    // 发动机号
    var vehicleLicenseEngineNum: String? = null

    companion object {
        fun convert(response: OcrVehicleLicenceResponse): OcrH5VehicleInfo {
            val ocrVehicleInfo = OcrH5VehicleInfo()
            ocrVehicleInfo.apply {
                vehicleLicenseName = response.owner
                vehicleLicensePlateNum = response.plateNum
                vehicleLicenseVin = response.vin
                // Both dates are copied as the same Long values, and this class does no date
                // formatting.
                vehicleLicenseRegisterDate = response.registerDate
                vehicleLicenseIssueDate = response.issueDate
                vehicleLicenseModel = response.model
                vehicleLicenseUseCharacter = response.useCharacter
                vehicleLicenseAddress = response.address
                vehicleLicenseVehicleType = response.vehicleType
                vehicleLicenseEngineNum = response.engineNum
            }

            return ocrVehicleInfo
        }
    }
}
