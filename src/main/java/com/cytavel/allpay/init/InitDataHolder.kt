package com.cytavel.allpay.init

/** Holds the host app's [AllPayConfig] (the callers read it under several names). */
object InitDataHolder {
    var appConfig: AllPayConfig? = null

    @JvmName("appConfigOrNull")
    fun getAppConfig(): AllPayConfig? = appConfig

    val config: AllPayConfig? get() = appConfig

    @get:JvmName("allPayConfigOrNull")
    val allPayConfig: AllPayConfig? get() = appConfig

    fun getAllPayConfig(): AllPayConfig? = appConfig
}
