package com.cytavel.userbundle.business.balancedetail.model.entity

/** Whether the user is certified for withdrawal, and the ID data the withdrawal check needs. */
class CheckAuthenticationEntity {
    var certified: Boolean = false
    var certificateType: String? = null
    var firstSixOfIdCard: String? = null
}
