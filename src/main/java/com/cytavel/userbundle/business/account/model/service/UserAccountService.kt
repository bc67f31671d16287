/*
 * Declares the Retrofit calls for a user's withdrawal accounts: the kinds that may be added, the
 * owner a new account must match, Alipay pre-verification, binding, the bound accounts of one
 * withdrawal type, unbinding, and a homepage prize lookup. Each method posts its request object as
 * the body, and @POST names no path. Alipay binding runs in order: the pre-verify answer's
 * verifyId, together with the auth code, is then sent in bindCard.
 */
package com.cytavel.userbundle.business.account.model.service

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.account.model.api.BindAliPayPreVerifyRequest
import com.cytavel.userbundle.business.account.model.api.BindCardRequest
import com.cytavel.userbundle.business.account.model.api.DeleteAccountRequest
import com.cytavel.userbundle.business.account.model.api.GetAccountBindCardInfoRequest
import com.cytavel.userbundle.business.account.model.api.GetAccountTypeListRequest
import com.cytavel.userbundle.business.account.model.api.GetBindAccountChannelListRequest
import com.cytavel.userbundle.business.account.model.api.HomepagePrizeAwardRequest
import com.cytavel.userbundle.business.account.model.entity.UserAccountInfoBean
import com.cytavel.userbundle.business.account.model.entity.UserAccountTypeListInfo
import com.cytavel.userbundle.business.account.model.entity.UserBindAliPayPreVerifyInfo
import com.cytavel.userbundle.business.account.model.entity.UserPayAccountListInfo
import com.cytavel.userbundle.business.clip.model.PrizeAwardEntity
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** The user's withdrawal accounts: kinds, owner, binding and unbinding. */
interface UserAccountService {

    @MustLogin
    @POST
    fun getAddAccountList(@Body request: GetAccountTypeListRequest): Call<HiResponse<UserAccountTypeListInfo>>

    @MustLogin
    @POST
    fun getBindingCardAccountInfo(@Body request: GetAccountBindCardInfoRequest): Call<HiResponse<UserAccountInfoBean>>

    @MustLogin
    @POST
    fun getBindAliPayPreVerifyInfo(@Body request: BindAliPayPreVerifyRequest): Call<HiResponse<UserBindAliPayPreVerifyInfo>>

    @MustLogin
    @POST
    fun bindCard(@Body request: BindCardRequest): Call<HiResponse<Any>>

    @MustLogin
    @POST
    fun getBindAccountChannelList(@Body request: GetBindAccountChannelListRequest): Call<HiResponse<UserPayAccountListInfo>>

    /**
     * Unbinding is the only call that returns an RxJava Observable instead of a Call, so callers
     * subscribe to it rather than await it. Its answer body is untyped (Any), so only success or
     * failure matters.
     */
    @MustLogin
    @POST
    fun deleteAccount(@Body request: DeleteAccountRequest): Observable<HiResponse<Any>>

    @POST
    fun getHomepagePrizeAward(@Body request: HomepagePrizeAwardRequest): Call<HiResponse<PrizeAwardEntity>>
}
