package com.cytavel.allpay.init.entity

/** How an order's pay result is polled; a null field keeps the default. */
class QueryConfig(
    var retryCount: Int? = null,
    var firstQueryDelayMillisecond: Long? = null,
    var intervalMillisecond: Long? = null,
    var loadingText: String? = null,
    var failText: String? = null
)

/** One platform's polling for a normal and for a merged (compose) payment. */
class ChannelQueryConfig(var normalPay: QueryConfig? = null, var composePay: QueryConfig? = null)
