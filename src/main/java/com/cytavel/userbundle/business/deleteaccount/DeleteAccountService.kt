/*
 * Declares the two calls for closing an account. Each is a POST whose body is its action model,
 * and each returns a Retrofit Call of a HiResponse. Neither call is marked MustLogin.
 */
package com.cytavel.userbundle.business.deleteaccount

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.deleteaccount.check.model.api.DeleteAccountAction
import com.cytavel.userbundle.business.deleteaccount.check.model.api.DeleteAccountCheckAction
import com.cytavel.userbundle.business.deleteaccount.check.model.entity.DeleteAccountCheckInfo
import com.cytavel.userbundle.business.deleteaccount.check.model.entity.DeleteAccountResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Closing the account: the SMS check, then the delete itself. */
interface DeleteAccountService {

    @POST
    fun checkDeleteAccount(@Body action: DeleteAccountCheckAction): Call<HiResponse<DeleteAccountCheckInfo>>

    /**
     * The delete's data is read when it is refused: an identity-check link and token, or the list
     * of blocking reasons.
     */
    @POST
    fun deleteAccount(@Body action: DeleteAccountAction): Call<HiResponse<DeleteAccountResult>>
}
