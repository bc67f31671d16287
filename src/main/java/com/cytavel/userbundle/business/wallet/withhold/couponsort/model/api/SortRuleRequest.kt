/*
 * The request bodies for reading and saving the coupon sort setting. The action names are set by
 * @ActionValue.
 */
package com.cytavel.userbundle.business.wallet.withhold.couponsort.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("user.coupon.sortRule")
class SortRuleRequest : BaseApiModel()

@ActionValue("user.coupon.updateSortRule")
class UpdateSortRuleRequest(
    var useExpiringPriority: Boolean = false,
    var orderingRuleList: List<Int> = emptyList()
) : BaseApiModel()
