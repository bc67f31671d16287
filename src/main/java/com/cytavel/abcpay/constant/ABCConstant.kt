/*
 * Holds the fully qualified name of ABCPayResultActivity, which ABCPayPlatform passes along when
 * it starts the bank call.
 */
package com.cytavel.abcpay.constant

object ABCConstant {
    val schemePath: String = "com.cytavel.abcpay.ABCPayResultActivity"
}
