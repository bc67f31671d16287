package com.cytavel.userbundle.business.menu.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The signed-in user's profile. */
@ActionValue("user.account.mineInfo")
class MineInfoAction : BaseApiModel()
