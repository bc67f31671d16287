package com.cytavel.userbundle.business.account.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The real name and ID card a new withdrawal account must belong to. */
@ActionValue("user.account.bindCardInfo")
class GetAccountBindCardInfoRequest(var guid: String?) : BaseApiModel()
