/*
 * Declares one Retrofit POST call that sends a map body and returns a HiResponse map.
 */
package com.cytavel.magiccube.v2.net

import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description：接口服务
 */
interface ApiService {

    @POST
    fun post(@Body map: HashMap<String, Any>): Call<HiResponse<HashMap<String, Any>>>
}
