/*
 * The two Retrofit calls for the coupon sort setting. Both are marked @MustLogin and both return a
 * Call. getSortRule reads the setting and updateSortRule saves it. The update's data is typed Any,
 * so callers only look at success.
 */
package com.cytavel.userbundle.business.wallet.withhold.couponsort.model

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.wallet.withhold.couponsort.model.api.SortRuleRequest
import com.cytavel.userbundle.business.wallet.withhold.couponsort.model.api.UpdateSortRuleRequest
import com.cytavel.userbundle.business.wallet.withhold.couponsort.model.entity.SortRuleBean
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface SortRuleService {
    @MustLogin
    @POST
    fun getSortRule(@Body request: SortRuleRequest): Call<HiResponse<SortRuleBean>>

    @MustLogin
    @POST
    fun updateSortRule(@Body request: UpdateSortRuleRequest): Call<HiResponse<Any>>
}
