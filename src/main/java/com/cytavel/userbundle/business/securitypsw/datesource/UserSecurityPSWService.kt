/*
 * Declares the Retrofit POST calls for the account security password: setting it, changing it,
 * asking whether one exists, and the SMS code plus reset pair for a forgotten one. The set, change
 * and reset calls take passwords that are already encrypted, each sent with the kToken of that
 * encryption.
 */
package com.cytavel.userbundle.business.securitypsw.datesource

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.securitypsw.model.api.ModifySecurityPSWAction
import com.cytavel.userbundle.business.securitypsw.model.api.RetrieveSecurityPSWAction
import com.cytavel.userbundle.business.securitypsw.model.api.SecurityPSWCodeAction
import com.cytavel.userbundle.business.securitypsw.model.api.SecurityPSWStatusAction
import com.cytavel.userbundle.business.securitypsw.model.api.SetSecurityPSWAction
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface UserSecurityPSWService {
    @POST
    fun setSecurityPSW(@Body action: SetSecurityPSWAction): Call<HiResponse<Any>>

    @POST
    fun modifySecurityPSW(@Body action: ModifySecurityPSWAction): Call<HiResponse<Any>>

    @POST
    fun getSecurityPSWStatus(@Body action: SecurityPSWStatusAction): Call<HiResponse<Boolean>>

    /**
     * Sends the code that retrieveSecurityPSW must then carry.
     */
    @POST
    fun sendSecurityPSWCode(@Body action: SecurityPSWCodeAction): Call<HiResponse<Any>>

    @POST
    fun retrieveSecurityPSW(@Body action: RetrieveSecurityPSWAction): Call<HiResponse<Any>>
}
