/*
 * Retrofit interface for the withdrawal endpoints. Every request is a POST with an action object
 * as its body, and each annotated method is marked MustLogin. The plain-argument overloads build
 * that body from their arguments and return the same Call, so callers still await it. Only
 * withdrawDetail and checkAuthentication return typed data; the other three answer
 * HiResponse<Any>.
 */
package com.cytavel.userbundle.business.balancedetail

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.account.model.entity.UserPayAccountInfoBean
import com.cytavel.userbundle.business.balancedetail.model.api.BalanceWithdrawAction
import com.cytavel.userbundle.business.balancedetail.model.api.CheckAuthenticationAction
import com.cytavel.userbundle.business.balancedetail.model.api.RedPacketWithdrawAction
import com.cytavel.userbundle.business.balancedetail.model.api.VerifyUserInfoAction
import com.cytavel.userbundle.business.balancedetail.model.api.WithdrawDetailAction
import com.cytavel.userbundle.business.balancedetail.model.entity.CheckAuthenticationEntity
import com.cytavel.userbundle.business.balancedetail.model.entity.WithdrawDetailEntity
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** Balance and red packet withdrawal. The plain-argument forms wrap their request. */
interface BalanceService {
    @MustLogin
    @POST
    fun withdrawDetail(@Body request: WithdrawDetailAction): Call<HiResponse<WithdrawDetailEntity>>

    @MustLogin
    @POST
    fun checkAuthentication(@Body request: CheckAuthenticationAction): Call<HiResponse<CheckAuthenticationEntity>>

    @MustLogin
    @POST
    fun verifyUserInfo(@Body request: VerifyUserInfoAction): Call<HiResponse<Any>>

    @MustLogin
    @POST
    fun redPacketWithdraw(@Body request: RedPacketWithdrawAction): Call<HiResponse<Any>>

    @MustLogin
    @POST
    fun balanceWithdraw(@Body request: BalanceWithdrawAction): Call<HiResponse<Any>>

    /**
     * These overloads carry no annotations of their own; each delegates to the annotated form
     * above it.
     */
    fun verifyUserInfo(idCard: String) = verifyUserInfo(VerifyUserInfoAction(idCard))

    fun redPacketWithdraw(amount: String) = redPacketWithdraw(RedPacketWithdrawAction(amount))

    /**
     * Copies guid, bindingCardType, account and name from the chosen pay account into the request,
     * in the order BalanceWithdrawAction declares them.
     */
    fun balanceWithdraw(amount: String, account: UserPayAccountInfoBean) =
        balanceWithdraw(BalanceWithdrawAction(amount, account.guid, account.bindingCardType, account.account, account.name))
}
