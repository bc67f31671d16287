package com.cytavel.userbundle.business.me.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The me page's sections for the user's city. */
@ActionValue("user.me.pageInfo")
class MePageInfoRequest(var cityCode: String? = null, var adCode: String? = null) : BaseApiModel()

/** The header row's tiles for the user's city. */
@ActionValue("user.me.headerInfo")
class MeHeaderInfoRequest(var cityCode: String? = null, var adCode: String? = null) : BaseApiModel()

@ActionValue("user.account.mineInfo")
class MineInfoRequest : BaseApiModel()

@ActionValue("user.me.gameInfo")
class GameInfoRequest : BaseApiModel()

/** The games the user played lately, for the app's install channel. */
@ActionValue("user.me.recentGame")
class RecentGameInfoRequest(var walleChannel: String = "") : BaseApiModel()

@ActionValue("user.me.vipRemind")
class VipRemindInfoRequest : BaseApiModel()

@ActionValue("user.me.antEnergy")
class MayiEnergyRequest : BaseApiModel()
