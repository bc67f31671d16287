/*
 * Declares the network calls of the suggestion flow, each a POST that returns a Retrofit Call of a
 * HiResponse. The business list and detail need no login, while uploading an image and submitting
 * a suggestion are marked MustLogin.
 */
package com.cytavel.userbundle.business.feedback.model

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.feedback.model.api.FeedBackNewRequest
import com.cytavel.userbundle.business.feedback.model.api.FeedbackUploadRequest
import com.cytavel.userbundle.business.feedback.model.api.GetBusinessDetail
import com.cytavel.userbundle.business.feedback.model.api.GetBusinessList
import com.cytavel.userbundle.business.feedback.model.entity.BizEntity
import com.cytavel.userbundle.business.feedback.model.entity.UploadResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** Suggestions: the businesses they can be about, image upload and sending one. */
interface FeedBackService {

    @POST
    fun getBusinessList(@Body request: GetBusinessList): Call<HiResponse<List<BizEntity>>>

    @POST
    fun getBusinessDetail(@Body request: GetBusinessDetail): Call<HiResponse<BizEntity>>

    /**
     * Each image is uploaded on its own; the urls returned go into the suggestion's imageUrls.
     */
    @MustLogin
    @POST
    fun uploadImg(@Body request: FeedbackUploadRequest): Call<HiResponse<UploadResult>>

    @MustLogin
    @POST
    fun postAdvice(@Body request: FeedBackNewRequest): Call<HiResponse<Any>>
}
