package com.cytavel.userbundle.business.autonym

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.autonym.system.model.api.AlipayAutonymAction
import com.cytavel.userbundle.business.autonym.system.model.api.AutonymAuthAction
import com.cytavel.userbundle.business.login.model.entity.AuthInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Real-name check through Alipay: the signed order for a scope, then certifying with the auth code Alipay gave. */
interface AutoymService {

    @POST
    fun getAuthInfo(@Body action: AutonymAuthAction): Call<HiResponse<AuthInfo>>

    @POST
    fun alipayAutonym(@Body action: AlipayAutonymAction): Call<HiResponse<Any>>
}
