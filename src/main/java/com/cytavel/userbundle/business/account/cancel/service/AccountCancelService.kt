/*
 * The Retrofit call for the account-cancel request. AccountCancelPresenterImpl posts it with
 * AccountCancelAction as the body and awaits it.
 */
package com.cytavel.userbundle.business.account.cancel.service

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.account.cancel.model.AccountCancelAction
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AccountCancelService {
    @POST
    fun cancelApply(@Body action: AccountCancelAction): Call<HiResponse<Any>>
}
