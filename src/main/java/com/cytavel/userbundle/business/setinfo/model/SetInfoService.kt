package com.cytavel.userbundle.business.setinfo.model

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.changemobile.model.api.UserConfigsApolloPlusAction
import com.cytavel.userbundle.business.setinfo.model.entity.UserConfigsApolloModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The user's profile settings and the user-module configuration they read. */
interface SetInfoService {

    @POST
    fun getUserConfigsApollo(@Body action: UserConfigsApolloPlusAction): Observable<HiResponse<UserConfigsApolloModel>>
}
