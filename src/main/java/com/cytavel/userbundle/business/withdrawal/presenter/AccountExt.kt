package com.cytavel.userbundle.business.withdrawal.presenter

import com.cytavel.userbundle.business.account.model.entity.UserPayAccountInfoBean
import java.util.WeakHashMap

// The account's plain (not masked) number. Stands in for a field UserPayAccountInfoBean (account part)
// does not declare yet; once it does, the member takes over and this file goes.
private val plainAccounts = WeakHashMap<UserPayAccountInfoBean, String?>()

internal var UserPayAccountInfoBean.unencryptedAccount: String?
    get() = plainAccounts[this]
    set(value) { plainAccounts[this] = value }
