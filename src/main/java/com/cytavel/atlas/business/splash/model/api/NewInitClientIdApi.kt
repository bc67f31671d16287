package com.cytavel.atlas.business.splash.model.api

import com.cytavel.networking.http.core.HiResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** Platform gateway call that registers this client (user.client.init). */
interface NewInitClientIdApi {
    @POST
    fun getClientInfo(@Body request: InitClientIdApiRequest): Observable<HiResponse<String>>
}
