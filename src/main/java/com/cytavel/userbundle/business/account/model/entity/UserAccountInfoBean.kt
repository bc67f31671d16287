package com.cytavel.userbundle.business.account.model.entity

/** The verified owner new withdrawal accounts must belong to. */
class UserAccountInfoBean {
    var name: String? = null
    var idCard: String? = null
}
