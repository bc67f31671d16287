package com.cytavel.userbundle.business.login.model.entity

/**
 * The signed-in account a login answers with; stored whole as JSON (SharedPreferences and the
 * user database). verifyType/authUrl/authToken come back when the server asks for a further check.
 */
open class LoginInfo : java.io.Serializable {
    var guid: String? = null
    var token: String? = null
    var ticket: String? = null
    var key: String? = null
    var mobile: String? = null
    var userNewId: String? = null
    var isUserFirstLogin: Boolean = false
    var zmxyFreeResult: String? = null
    var verifyType: String? = null
    var verifyCode: String? = null
    var authUrl: String? = null
    var authToken: String? = null
    var scene: String? = null
    /** On a rebind answer (7003): the signed-in account and the one holding the number. */
    var currentUid: String? = null
    var occupiedUid: String? = null
}
