// Stand-in for the Alipay sign-in/authorisation SDK wrapper (com.cytavel.alipayauth), not rebuilt.
package com.cytavel.alipayauth.model.entity

/** The signed authorisation order handed to Alipay. */
class AliPayAuthInfo {
    var orderInfo: String? = null
}
