package com.cytavel.advertbundle.netapi.service

import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.api.HomePagePushRequest
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.entity.PushInfo
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The advert bundle's platform gateway actions. */
interface AdRequestService {
    @POST
    fun loadHomePagePush(@Body request: HomePagePushRequest): Call<HiResponse<ArrayList<PushInfo>>>
}
