/*
 * Retrofit call that posts an announcement request and returns the gateway's list response.
 */
package com.cytavel.library.announcement

import com.cytavel.library.announcement.model.AnnouncementModel
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AnnouncementService {
    @POST
    fun list(@Body request: AnnouncementRequest): Call<HiResponse<List<AnnouncementModel>>>
}
