package com.cytavel.allpay.init

import android.content.Context
import android.widget.ImageView

/** Host switches of the cashier. */
class PaySwitchConfig {
    var payWithSignHandler: PayWithSignHandler? = null
}

/**
 * Paying with a signed agreement: order polls, balance-sign result queries, default sign choice,
 * channels whose pay re-reads the list (JSON list).
 */
class PayWithSignHandler {
    var checkOrderCount: Int? = null
    var maxQueryTimes: Int = 5
    var isDefaultPayWithSign: Boolean? = null
    var refreshPayChannelConfig: String? = null
}

/** Loads a channel icon url into a view (the host's image loader). */
interface ILoadIconListener {
    fun loadIcon(context: Context, url: String, view: ImageView)
}

/** Shows a message the cashier keeps its dialog open for. */
interface IToastMsgListener {
    fun showToast(msg: String?)
}

/** Reads the user's wallet balance for the channel view. */
interface IBalanceInfo {
    fun getBalance(listener: IBalanceListener)
}

interface IBalanceListener {
    fun onSuccess(balance: String)
    fun onFail(code: Int, msg: String)
}
