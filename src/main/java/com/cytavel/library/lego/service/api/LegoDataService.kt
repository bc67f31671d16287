package com.cytavel.library.lego.service.api

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The gateway's page data (action lego.bff.data): the page's module list.
 */
interface LegoDataService {
    @POST
    fun fetchData(@Body request: ComposeRequest): Call<HiResponse<MutableList<ModuleEntity>>>

    @POST
    fun fetchMockData(@Body request: ComposeRequest): Call<HiResponse<MutableList<ModuleEntity>>>
}
