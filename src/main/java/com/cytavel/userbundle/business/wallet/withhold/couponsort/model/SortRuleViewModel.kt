/*
 * Holds the coupon sort setting for a screen. getSortRuleBean fetches it and publishes it in
 * sortRuleLiveData, which gets null when the call does not succeed. upDateSortRule sends the new
 * setting and returns only whether the call succeeded. Both are suspend functions that create a
 * fresh service on each call.
 */
package com.cytavel.userbundle.business.wallet.withhold.couponsort.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.wallet.withhold.couponsort.model.api.SortRuleRequest
import com.cytavel.userbundle.business.wallet.withhold.couponsort.model.api.UpdateSortRuleRequest
import com.cytavel.userbundle.business.wallet.withhold.couponsort.model.entity.SortRuleBean
import com.cytavel.userbundle.net.UserNetClient

/** Loads the coupon sort setting into sortRuleLiveData (null when the call fails) and saves it. */
class SortRuleViewModel : ViewModel() {

    val sortRuleLiveData = MutableLiveData<SortRuleBean?>()

    /**
     * Sets value directly, so the coroutine must resume on the main thread.
     */
    suspend fun getSortRuleBean() {
        val response = UserNetClient.create(SortRuleService::class.java).getSortRule(SortRuleRequest()).await()
        sortRuleLiveData.value = if (response.isSuccess) response.data else null
    }

    /**
     * ruleTypes are SortRule.type values in the chosen order.
     */
    suspend fun upDateSortRule(useExpiringPriority: Boolean, ruleTypes: List<Int>): Boolean =
        UserNetClient.create(SortRuleService::class.java)
            .updateSortRule(UpdateSortRuleRequest(useExpiringPriority, ruleTypes)).await().isSuccess
}
