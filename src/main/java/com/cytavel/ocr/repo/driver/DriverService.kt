/*
 * Declares the Retrofit POST endpoints behind DriverRepo. Each one sends an OcrGetRequest as the
 * request body and yields a Call that DriverRepo awaits for a HiResponse carrying a String.
 */
package com.cytavel.ocr.repo.driver

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.ocr.model.req.OcrGetRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface DriverService {

    @POST
    @MustLogin
    fun pareOCRCar(@Body request: OcrGetRequest): Call<HiResponse<String>>

    @POST
    @MustLogin
    fun pareOCRDriverLicense(@Body request: OcrGetRequest): Call<HiResponse<String>>

    @POST
    @MustLogin
    fun pareOCRDrivingLicense(@Body request: OcrGetRequest): Call<HiResponse<String>>

}
