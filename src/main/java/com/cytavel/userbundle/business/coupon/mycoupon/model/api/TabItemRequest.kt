/*
 * Asks for the coupon page's tab list; it sends no fields.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("user.coupon.tabList")
class TabItemRequest : BaseApiModel()
