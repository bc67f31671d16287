/*
 * Declares the three Retrofit POST calls behind the red packet page: the resource slot config, the
 * amount and withdrawal state, and moving red packet money into the wallet balance. No call gives
 * @POST a path. The calls differ only in their request body class and their answer type, and every
 * answer comes wrapped in HiResponse.
 */
package com.cytavel.userbundle.business.redpacket.home.model

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.redpacket.home.model.api.RedPacketRequest
import com.cytavel.userbundle.business.redpacket.home.model.api.RedPacketSourceRequest
import com.cytavel.userbundle.business.redpacket.home.model.api.RedPacketToBalanceRequest
import com.cytavel.userbundle.business.redpacket.home.model.entity.RedPacketInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** The red packet page's gateway calls. The source answer is the resource config as a JSON string. */
interface RedPacketService {
    @POST
    fun getRedPacketSourceInfo(@Body request: RedPacketSourceRequest): Call<HiResponse<String>>

    @MustLogin
    @POST
    fun getRedPacketInfo(@Body request: RedPacketRequest): Call<HiResponse<RedPacketInfo>>

    @MustLogin
    @POST
    fun transferToBalance(@Body request: RedPacketToBalanceRequest): Call<HiResponse<Any>>
}
