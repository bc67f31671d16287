package com.cytavel.userbundle.business.account.model.entity

/** The bound withdrawal accounts and the switches of the withdrawal page. */
class UserPayAccountListInfo {
    var payAccountList: MutableList<UserPayAccountInfoBean>? = null
    var aliPayMsg: String? = null
    var aliPayNeedAuthSwitch: Boolean = true
    var bindingBankCardSwitch: Boolean = false
}
