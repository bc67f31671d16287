/*
 * Values that EcoPhoneNumCheckResult.code is meant to be compared against.
 */
package com.cytavel.eco_middle_business.data.business.phone.model

object EcoPhoneNumCheckConfig {

    const val CODE_END = 1
    const val CODE_EMPTY_NUM = 2
    const val CODE_SIM_CHECK = 3

}
