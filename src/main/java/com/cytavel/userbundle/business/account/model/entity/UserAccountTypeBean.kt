package com.cytavel.userbundle.business.account.model.entity

/**
 * One row of the add-account list: the binding type code, an optional promotion line, the shown name and its icon.
 */
data class UserAccountTypeBean(
    val paymentInstitutionClassification: String,
    val activityMsg: String?,
    val typeName: String,
    val typeIcon: Int
)
