/*
 * Holds a signing outcome: a success flag, a code defaulting to -1, and a message.
 */
package com.cytavel.eco_middle_business.business.pay.model

class HzSignResult {
    var isSuccess: Boolean = false
    var code: Int = -1
    var msg: String = ""
}
