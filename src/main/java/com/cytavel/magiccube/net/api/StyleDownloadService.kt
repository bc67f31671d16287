/*
 * Declares a Retrofit GET that fetches a style from a full url.
 */
package com.cytavel.magiccube.net.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface StyleDownloadService {

    @GET
    fun download(@Url url: String): Call<ResponseBody>
}
