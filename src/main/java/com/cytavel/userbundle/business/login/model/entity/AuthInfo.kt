package com.cytavel.userbundle.business.login.model.entity

/** The signed order string an Alipay authorisation is started with. */
class AuthInfo {
    var infoStr: String? = null
}
