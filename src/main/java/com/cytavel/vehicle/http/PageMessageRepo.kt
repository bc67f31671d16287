package com.cytavel.vehicle.http

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitHiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** operationType 1: a button was clicked (buttonType: which one), 0: the message was closed. */
@ActionValue("hitch.touch.reportMessageOperation")
class MessageOperationRequest(
    var msgId: String = "",
    var operationType: Int = 0,
    var msgBizCode: String = "",
    var buttonType: Int = 0
) : BaseApiModel()

/** status 2: the message was shown and handled, 1: skipped because its permission is already held. */
@ActionValue("hitch.touch.updateMessageStatus")
class MessageStatusRequest(var msgId: String = "", var status: Int = 2) : BaseApiModel()

interface PageMessageService {
    @POST
    @MustLogin
    fun reportMessageOperation(@Body request: MessageOperationRequest): Call<HiResponse<Any>>

    @POST
    @MustLogin
    fun updateMessageStatus(@Body request: MessageStatusRequest): Call<HiResponse<Any>>
}

/** The page messages' reports on the HITCH gateway. */
object PageMessageRepo {
    private fun service(): PageMessageService =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.HITCH.bizType).create(PageMessageService::class.java)

    suspend fun reportMessageOperation(request: MessageOperationRequest): HiResponse<Any> =
        service().reportMessageOperation(request).awaitHiResponse()

    suspend fun updateMessageStatus(request: MessageStatusRequest): HiResponse<Any> =
        service().updateMessageStatus(request).awaitHiResponse()
}
