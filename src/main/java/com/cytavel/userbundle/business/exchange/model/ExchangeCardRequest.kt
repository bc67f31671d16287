package com.cytavel.userbundle.business.exchange.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Redeems an exchange code; the answer is the message to show. */
@ActionValue("user.coupon.exchange")
class ExchangeCardRequest(var exchangeCode: String = "") : BaseApiModel()
