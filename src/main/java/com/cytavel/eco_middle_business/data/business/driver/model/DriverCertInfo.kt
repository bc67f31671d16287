/*
 * Groups one driver's certification items; each item stays null unless the JSON supplies it, and
 * unknown fields are ignored.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverCertInfo(
     var driverFace: DriverCertEntity? = null, //头像
     var realName: DriverCertEntity? = null, //实名认证
     var driverCar: DriverCertEntity? = null, //车辆认证
     var driverLicense: DriverCertEntity? = null, //驾驶证
     var driverSafe: DriverCertEntity? = null //安全责任
)
