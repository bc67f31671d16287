package com.cytavel.allpay.init

/** Holds the host app's [AllPayConfig]. */
object InitDataHolder {
    var appConfig: AllPayConfig? = null
}
