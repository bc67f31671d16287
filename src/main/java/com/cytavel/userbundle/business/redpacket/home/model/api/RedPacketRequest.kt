package com.cytavel.userbundle.business.redpacket.home.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The user's red packet amount and withdrawal state. */
@ActionValue("user.redPacket.info")
class RedPacketRequest : BaseApiModel()

/** The red packet page's resource slot config for the city. */
@ActionValue("user.redPacket.source")
class RedPacketSourceRequest : BaseApiModel() {
    var adCode: String? = null
    var cityCode: String? = null
    var configKey: String? = null
}

/** Moves [amount] of red packet money into the wallet balance. */
@ActionValue("user.redPacket.toBalance")
class RedPacketToBalanceRequest(var amount: String?) : BaseApiModel()
