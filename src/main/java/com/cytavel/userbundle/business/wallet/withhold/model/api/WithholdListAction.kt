package com.cytavel.userbundle.business.wallet.withhold.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The user's withhold agreements (action name chosen by this part). */
@ActionValue("user.account.withholdList")
class WithholdListAction : BaseApiModel()
