package com.cytavel.securitykit.net

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The server's public key for sensitive text: {pubKey (X.509, Base64), ktoken (names the key)}. */
@ActionValue("platform.security.getPubKey")
class SecurityPubKeyAction(var fingerPrint: String?) : BaseApiModel()

interface SecurityKitService {
    @POST
    fun getPubKey(@Body action: SecurityPubKeyAction): Call<HiResponse<Map<String, Any?>>>
}
