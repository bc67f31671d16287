/*
 * Declares the one Retrofit call for the wallet settings' deposit row. The request goes as the
 * POST body, the answer comes back wrapped in HiResponse, and MustLogin marks the call as needing
 * a signed-in user.
 */
package com.cytavel.userbundle.business.wallet.home.model.service

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.wallet.home.model.api.WalletSettingDepositRequest
import com.cytavel.userbundle.business.wallet.home.model.entity.WalletSettingDeposit
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface WalletService {
    @MustLogin
    @POST
    fun getWalletSettingDeposit(@Body request: WalletSettingDepositRequest): Call<HiResponse<WalletSettingDeposit>>
}
