package com.cytavel.userbundle.business.account.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The accounts bound for one kind of withdrawal. */
@ActionValue("user.account.bindChannelList")
class GetBindAccountChannelListRequest(var guid: String?, var withdrawType: String?) : BaseApiModel()
