/*
 * Request models for the falling red packet's info and receive actions, and the Retrofit interface
 * that POSTs them as bodies.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.api

import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.entity.FallRedPacketInfo
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Asks for the red packet of a pushed activity. */
@ActionValue("marketing.fallingBag.info")
class FallRedPacketRequest(var activityCode: String? = null, var businessId: String? = null) : BaseApiModel()

/** Receives the red packet's awards for the user. */
@ActionValue("marketing.fallingBag.receive")
class ReceiveRedPacketRequest(var activityCode: String? = null) : BaseApiModel()

/**
 * FallRedPacketOperation asks AdvertNetClient.getMarketingService for this on each use.
 */
interface FallRedPacketService {
    @POST
    fun loadRedPacket(@Body request: FallRedPacketRequest): Call<HiResponse<FallRedPacketInfo>>

    /**
     * Answers with a Boolean; NewRedPackageOperation treats only true as received.
     */
    @POST
    fun receiveRedPacket(@Body request: ReceiveRedPacketRequest): Call<HiResponse<Boolean>>
}
