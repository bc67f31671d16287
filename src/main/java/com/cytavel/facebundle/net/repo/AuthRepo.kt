/*
 * Wraps each face-auth backend action in a suspend function. Each function builds the Retrofit
 * service from FetchManager's "risk" instance, makes the call and awaits it as a HiResponse. Each
 * @POST method takes one request type, which carries its own @ActionValue.
 */
package com.cytavel.facebundle.net.repo

import com.cytavel.facebundle.model.AuthAgreementResp
import com.cytavel.facebundle.model.AuthAppVolcInitResp
import com.cytavel.facebundle.model.SubmitAgreementResp
import com.cytavel.facebundle.model.api.AuthAgreementRequest
import com.cytavel.facebundle.model.api.AuthAppVolcInitRequest
import com.cytavel.facebundle.model.api.AuthCallbackRequest
import com.cytavel.facebundle.model.api.AuthErrorRequest
import com.cytavel.facebundle.model.api.AuthProcessRequest
import com.cytavel.facebundle.model.api.AuthProcessResp
import com.cytavel.facebundle.model.api.SubmitAgreementRequest
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitHiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The face-auth backend actions, on the "risk" gateway. */
object AuthRepo {

    /**
     * One method per action, each sending its request as the body and answering a HiResponse of
     * that action's data type; authCallback and reportError answer untyped data.
     */
    interface AuthService {
        @POST
        fun authAgreement(@Body request: AuthAgreementRequest): Call<HiResponse<AuthAgreementResp>>

        @POST
        fun submitAgreement(@Body request: SubmitAgreementRequest): Call<HiResponse<SubmitAgreementResp>>

        @POST
        fun authCallback(@Body request: AuthCallbackRequest): Call<HiResponse<Any>>

        @POST
        fun volcInit(@Body request: AuthAppVolcInitRequest): Call<HiResponse<AuthAppVolcInitResp>>

        @POST
        fun reportError(@Body request: AuthErrorRequest): Call<HiResponse<Any>>

        @POST
        fun authProcess(@Body request: AuthProcessRequest): Call<HiResponse<AuthProcessResp>>
    }

    /**
     * Creates the service on every call rather than caching it, so each action uses whatever
     * Retrofit instance FetchManager returns for "risk" at that moment.
     */
    private fun service() = FetchManager.getInstance().getRetrofit("risk").create(AuthService::class.java)

    suspend fun authAgreement(request: AuthAgreementRequest) = service().authAgreement(request).awaitHiResponse()

    suspend fun submitAgreement(request: SubmitAgreementRequest) = service().submitAgreement(request).awaitHiResponse()

    /**
     * processAuthProcess calls this inside try/catch and treats a thrown exception as a failed
     * check.
     */
    suspend fun authCallback(request: AuthCallbackRequest) = service().authCallback(request).awaitHiResponse()

    /**
     * Named getVolcInit here but volcInit on the service; it fetches the Volcengine STS keys and
     * cert token for a transaction.
     */
    suspend fun getVolcInit(request: AuthAppVolcInitRequest) = service().volcInit(request).awaitHiResponse()

    /**
     * reportErrorInfo wraps this in a catch of any Throwable, so a failed report is dropped.
     */
    suspend fun reportError(request: AuthErrorRequest) = service().reportError(request).awaitHiResponse()

    /**
     * Sends the video through the app's Retrofit stack, unlike the direct HTTP posts of
     * OriginalProcessApi.
     */
    suspend fun submitAuthProcess(request: AuthProcessRequest) = service().authProcess(request).awaitHiResponse()
}
