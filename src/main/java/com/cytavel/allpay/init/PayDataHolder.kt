package com.cytavel.allpay.init

/** What the pay library tells the gateway about itself. */
object PayDataHolder {
    const val SDK_VERSION = "1.9.0"

    val sdkVersion: String get() = SDK_VERSION
}
