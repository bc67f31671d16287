/* Stands in for Bank of China's e-pay SDK callback (not served by Maven Central). */
package com.boc.epay

interface BocEpayCallback {
    fun onSuccess(channel: String?, result: String?)
}
