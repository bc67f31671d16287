/*
 * Pulls pages of the sync inbox and acknowledges entries through the HITCH gateway, each call
 * suspending until its HiResponse arrives. The single-entry ack wraps its pair in a one-element
 * list and goes through ackSyncCmdList, so both ack paths send the same request body.
 */
package com.cytavel.vehicle.pull

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitHiResponse
import com.cytavel.vehicle.pull.model.AckParam
import com.cytavel.vehicle.pull.model.AckSyncCmdRequest
import com.cytavel.vehicle.pull.model.PullSyncCmdRequest
import com.cytavel.vehicle.pull.model.SyncInboxPage
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface SyncChannelCmdService {

    @POST
    @MustLogin
    fun pullSyncCmd(@Body request: PullSyncCmdRequest): Call<HiResponse<SyncInboxPage>>

    @POST
    @MustLogin
    fun ackSyncCmd(@Body request: AckSyncCmdRequest): Call<HiResponse<Any>>
}

/**
 * The sync inbox on the HITCH gateway: pages pulled after a syncId, and acks of arrival (20) and
 * consumption (30).
 */
object SyncChannelCmdRepo {

    /**
     * A new service proxy is built for every call, from whatever retrofit FetchManager gives for
     * the HITCH biz type at that moment.
     */
    private fun service(): SyncChannelCmdService =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.HITCH.bizType).create(SyncChannelCmdService::class.java)

    suspend fun pullSyncCmd(lastSyncId: Long): HiResponse<SyncInboxPage> =
        service().pullSyncCmd(PullSyncCmdRequest(lastSyncId)).awaitHiResponse()

    suspend fun ackSyncCmd(syncId: Long, syncStatus: Int): HiResponse<Any> =
        ackSyncCmdList(listOf(AckParam().apply {
            this.syncId = syncId
            // The status goes out as text, so 30 becomes "30".
            this.syncStatus = syncStatus.toString()
        }))

    suspend fun ackSyncCmdList(ackParams: List<AckParam>): HiResponse<Any> =
        service().ackSyncCmd(AckSyncCmdRequest(ackParams)).awaitHiResponse()
}
