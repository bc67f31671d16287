package com.cytavel.userbundle.business.account.model.entity

/** Answer to an Alipay pre-verify: the signed auth order and the id the binding quotes. */
class UserBindAliPayPreVerifyInfo {
    var authParams: String? = null
    var verifyId: String? = null
}
