package com.cytavel.thirdpartypay.listener

/** Hears the raw status a channel's SDK reported, for tracking. */
interface PayChannelResultListener {
    fun onResult(data: String)
}
