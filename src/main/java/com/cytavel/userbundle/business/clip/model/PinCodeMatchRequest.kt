package com.cytavel.userbundle.business.clip.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Match a copied pin code to its activity (data null: no activity has it). */
@ActionValue("user.command.match")
class PinCodeMatchRequest(var command: String? = null) : BaseApiModel()

interface PinCodeService {
    @POST
    fun matchCommand(@Body request: PinCodeMatchRequest): Call<HiResponse<MatchEntity>>
}
