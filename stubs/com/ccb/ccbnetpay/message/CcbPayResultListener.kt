/* Stands in for China Construction Bank's net-pay SDK result listener (not served by Maven Central). */
package com.ccb.ccbnetpay.message

interface CcbPayResultListener {
    fun onSuccess(map: Map<String, String>)

    fun onFailed(s: String)
}
