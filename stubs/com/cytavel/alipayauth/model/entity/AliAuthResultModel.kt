// Stand-in for the Alipay sign-in/authorisation SDK wrapper (com.cytavel.alipayauth), not rebuilt.
package com.cytavel.alipayauth.model.entity

/** What Alipay answered: its status code and, when granted, the auth code. */
class AliAuthResultModel(var resultStatus: String? = null, var authCode: String = "")
