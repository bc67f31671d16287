/*
 * Declares the RxJava Observable POST calls used by the personal-info screen. They read the
 * user-module configuration, save the head image URL, check the real-name result and fetch the
 * student-certification entry for a place. Each answer comes wrapped in HiResponse; the head image
 * call's data is typed Any.
 */
package com.cytavel.userbundle.business.setinfo.model

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.autonym.result.model.api.AutonymResultAction
import com.cytavel.userbundle.business.autonym.result.model.entity.AutonymResult
import com.cytavel.userbundle.business.changemobile.model.api.UserConfigsApolloPlusAction
import com.cytavel.userbundle.business.setinfo.model.api.SetHeadPhotoAction
import com.cytavel.userbundle.business.setinfo.model.api.SetInfoConfigRequest
import com.cytavel.userbundle.business.setinfo.model.entity.StudentCofigModel
import com.cytavel.userbundle.business.setinfo.model.entity.UserConfigsApolloModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The user's profile settings and the user-module configuration they read. */
interface SetInfoService {

    @POST
    fun getUserConfigsApollo(@Body action: UserConfigsApolloPlusAction): Observable<HiResponse<UserConfigsApolloModel>>

    @POST
    fun setPhoto(@Body action: SetHeadPhotoAction): Observable<HiResponse<Any>>

    @POST
    fun checkAutonymResultRequest(@Body action: AutonymResultAction): Observable<HiResponse<AutonymResult>>

    /**
     * The request carries area codes plus latitude and longitude, all as strings.
     */
    @POST
    fun checkSetInfoConfig(@Body request: SetInfoConfigRequest): Observable<HiResponse<StudentCofigModel>>
}
