package com.cytavel.userbundle.business.account.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The account kinds a user may add for withdrawals. */
@ActionValue("user.account.bindTypeList")
class GetAccountTypeListRequest : BaseApiModel()
