/*
 * Declares the Retrofit POST endpoint for image upload, which sends an ImageUploadReq as the body.
 * NetClient binds it to the BIKE gateway.
 */
package com.cytavel.ocr.repo.user

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.ocr.model.req.ImageUploadReq
import com.cytavel.ocr.model.res.ImageUploadRes
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface UserService {

    @POST
    @MustLogin
    fun imageUpload(@Body request: ImageUploadReq): Call<HiResponse<ImageUploadRes>>

}
