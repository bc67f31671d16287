package com.cytavel.allpay.init

/** Where the user is, as the host app knows it. */
interface IAllPayLocationInfo {
    val adcode: String?
    val cityCode: String?
}
