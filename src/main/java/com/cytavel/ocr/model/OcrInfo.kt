/*
 * Carries driver-licence data under display names and is built from a decrypted OcrGetResponse.
 * String fields start as empty text and dates start as null. Because convert overwrites every
 * field, a null in the response replaces the empty default.
 */
package com.cytavel.ocr.model

class OcrInfo {

    // 到期时间
    var driverLicenseEndDate: Long? = null

    // 初次领证时间
    var driverLicenseFirstIssueDate: Long? = null

    // 有效期开始时间
    var driverLicenseStartDate: Long? = null

    // 证件编号
    var driverLicenseNumber: String? = ""

    // 姓名
    var driverLicenseName: String? = ""

    // 准驾车型
    var driverLicenseVehicleType: String? = ""

    // 性别
    var driverLicenseSex: String? = ""

    // 地址
    var driverLicenseAddress: String? = ""



    companion object {
        fun convert(response: OcrGetResponse): OcrInfo {
            val ocrInfo = OcrInfo()
            ocrInfo.apply {
                driverLicenseName = response.name
                driverLicenseNumber = response.number
                driverLicenseSex = response.sex
                driverLicenseAddress = response.address
                driverLicenseVehicleType = response.vehicleType
                // issueDate becomes the first-issue date, and validStartDate and validEndDate fill
                // the validity range.
                driverLicenseFirstIssueDate = response.issueDate
                driverLicenseStartDate = response.validStartDate
                driverLicenseEndDate = response.validEndDate
            }

            return ocrInfo
        }
    }


}
