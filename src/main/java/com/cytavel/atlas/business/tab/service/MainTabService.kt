/*
 * Retrofit interface for the tab config endpoint. It returns a Call wrapping HiResponse, which
 * TabRepo runs through execute.
 */
package com.cytavel.atlas.business.tab.service

import com.cytavel.atlas.business.tab.repo.model.EcoTabConfigRequest
import com.cytavel.atlas.business.tab.repo.model.EcoTabConfigResponse
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface MainTabService {
    @POST
    fun postEcoTabConfig(@Body request: EcoTabConfigRequest?):
            Call<HiResponse<EcoTabConfigResponse>>
}
