package com.cytavel.userbundle.business.userprotocol

import com.cytavel.networking.http.core.HiResponse
import retrofit2.support.MustLogin
import com.cytavel.userbundle.business.userprotocol.model.api.ProtocolChangeAction
import com.cytavel.userbundle.business.userprotocol.model.api.ProtocolConfirmAction
import com.cytavel.userbundle.business.userprotocol.model.entity.ProtocolChangeInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The signed-in user's agreement: what changed since it was last agreed to, and agreeing to it. */
interface ProtocolService {

    @MustLogin
    @POST
    fun getProtocolChange(@Body action: ProtocolChangeAction): Observable<HiResponse<ProtocolChangeInfo>>

    @MustLogin
    @POST
    fun confirmProtocol(@Body action: ProtocolConfirmAction): Observable<HiResponse<Any>>
}
