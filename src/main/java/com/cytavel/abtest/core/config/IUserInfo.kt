package com.cytavel.abtest.core.config

/** Who the user is, for experiments split by user. */
interface IUserInfo {
    fun getUserGuid(): String?
}
