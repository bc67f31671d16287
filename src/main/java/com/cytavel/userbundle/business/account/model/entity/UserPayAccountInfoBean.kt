package com.cytavel.userbundle.business.account.model.entity

/** One bound withdrawal account; activityMsg is filled in on the client. */
class UserPayAccountInfoBean {
    var guid: String? = null
    var name: String? = null
    var account: String? = null
    var bindingCardType: String? = null
    var activityMsg: String? = null
    var unencryptedAccount: String? = null
}
