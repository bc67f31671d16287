package com.cytavel.userbundle.remote.service.pay.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** Which recharge page the user gets (action name chosen by this part). */
@ActionValue("user.wallet.rechargeSwitch")
class SwitchRequest : BaseApiModel()

/** newSystem: the new (Flutter) recharge page; otherwise the old one. */
class SwitchResponse {
    var newSystem: Boolean? = null
}

interface RechargeSwitchService {
    @MustLogin
    @POST
    fun getRechargeSwitch(@Body request: SwitchRequest): Observable<HiResponse<SwitchResponse>>
}
