// Stand-in for the Alipay agent-grant SDK (com.cytavel.aliauth), not rebuilt.
package com.cytavel.aliauth.model.entity

/** What Alipay answered: its status code and, when granted, the auth code. */
class AliAuthResultModel(var resultStatus: String? = null, var authCode: String = "")

/** The signed order string a grant request is started with. */
class AuthOrderInfo {
    var orderInfo: String? = null
}
