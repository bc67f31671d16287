package com.cytavel.userbundle.business.account.model.entity

/** The account kinds (UserAccountType codes) offered, in order, and the Alipay promotion line. */
class UserAccountTypeListInfo {
    var paymentInstitutionClassifications: List<String>? = null
    var aliPayMsg: String? = null
}
