package com.cytavel.userbundle.business.deleteaccount.check.model.entity

/** The passed SMS check: the code the delete request carries. */
class DeleteAccountCheckInfo {
    var verifyCode: String? = null
}
