/*
 * Payload of EcoH5Result.data: a success code, a message and a business type that defaults to 1.
 */
package com.cytavel.eco_middle_business.data.config.model

class EcoH5Detail {
    var success: Int? = 0
    var message: String? = null
    //司机类型出租车 类型为1 非出租车类型非1
    var taxiBusinessType: Int = 1

}
