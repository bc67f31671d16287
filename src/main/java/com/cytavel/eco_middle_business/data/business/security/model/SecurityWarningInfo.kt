/*
 * Warning record with description, time text and a type code; TYPE_DEFAULT equals the
 * constructor's default type of 0.
 */
package com.cytavel.eco_middle_business.data.business.security.model

class SecurityWarningInfo(var desc: String = "", var time: String = "", var type: Int = 0) {
    companion object {
        const val TYPE_DEFAULT = 0
        const val TYPE_CALL_POLICE = 1
        const val TYPE_SAFETY_CONFIRM = 2
        const val TYPE_WRONG_WAY = 3
        const val TYPE_LONG_TIME_STAY = 4
    }
}
