/* Stands in for China Construction Bank's net-pay SDK (not served by Maven Central): how a payment is shown. */
package com.ccb.ccbnetpay.platform

open class Platform {
    enum class PayStyle { APP_OR_H5_PAY, APP_PAY, H5_PAY }
}
